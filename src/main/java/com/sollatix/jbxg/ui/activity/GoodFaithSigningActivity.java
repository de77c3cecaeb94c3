/*
 * Shows a paged, pull-to-refresh list of signing records fetched from the server and opens a
 * contract detail screen when an item is tapped. postData sends the user token, employee id, page
 * number and the _index_ of the last loaded item as Base64-encoded JSON together with its MD5. On
 * reply it checks the returned MD5 before decoding the list. The firstGetData flag decides whether
 * a reply builds a new adapter or is appended to the current one. onRefresh and onResume reset the
 * paging state and request page 1, onLoadMore moves currentPage forward up to totalPage, and a
 * failed append moves currentPage back.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.GoodFaithSigningAdapter;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.GoodFaithSigningBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves both as the list's pull-gesture listener and as the adapter's item click listener.
 */
public class GoodFaithSigningActivity extends BaseActivity implements XListView.IXListViewListener,GoodFaithSigningAdapter.OnItemClickListenerInterface {

    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor userInFormationEditor;
    private XListView activityGoodFaithSigningList;
    /**
     * currentPage starts at 1; _index_ holds the _index_ of the last item received and is sent as
     * last_index, with 0 used for the first page.
     */
    private int currentPage = 1, _index_ = 0;
    /**
     * While true, the next reply builds a fresh adapter; it becomes false once a page of data
     * arrives, so later replies are appended instead.
     */
    private boolean firstGetData = true;
    private RelativeLayout loadRelative;//正在加载页面
    private RelativeLayout relativeLoading;//加载中
    private RelativeLayout noDataRelative;//没有数据
    private RelativeLayout noNetRelative;//没有网络
    private RelativeLayout loadFailRelative;//加载失败
    /**
     * Holds max_page from the latest successful reply and stays 0 until then, so onLoadMore cannot
     * move past page 1 before the first page loads (1 + 1 <= 0 is false).
     */
    private int totalPage = 0;
    private GoodFaithSigningAdapter goodFaithSigningAdapter;
    /**
     * Replies that are not first loads are only handled while this is true; onLoadMore sets it.
     */
    private boolean onLoadMore = false;//是否执行了加载更多操作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_faith_signing);
        initView();
        setTitleName("诚信签约");
        setBtnBack();
        // The preferences are kept in static StrUtils fields, so the same instances are shared
        // through StrUtils.
        StrUtils.userInFormation = getSharedPreferences(StrUtils.USERTOKENIDIDCARDINFORMATION, Context.MODE_PRIVATE);
        userInFormationEditor = StrUtils.userInFormation.edit();
        StrUtils.spUserToken = getSharedPreferences(StrUtils.USERTOKENID, Context.MODE_PRIVATE);
        editor = StrUtils.spUserToken.edit();
        // The first request asks for page 1 with last_index 0.
        postData(currentPage, _index_);
    }

    @Override
    protected void initView() {
        loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
        relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
        noDataRelative = (RelativeLayout) findViewById(R.id.noDataRelative);
        noNetRelative = (RelativeLayout) findViewById(R.id.noNetRelative);
        loadFailRelative = (RelativeLayout) findViewById(R.id.loadFailRelative);

        activityGoodFaithSigningList = (XListView) findViewById(R.id.activity_good_faith_signing_list);
        // Pull-down calls onRefresh and pull-up calls onLoadMore below.
        activityGoodFaithSigningList.setXListViewListener(this);
        activityGoodFaithSigningList.setPullRefreshEnable(true);
        activityGoodFaithSigningList.setPullLoadEnable(true);
    }

    private void postData(int currentPage, int lastIndex) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        map.put("last_index", lastIndex);
        map.put("page", currentPage);
        // The same JSON string is both encoded and hashed, so the payload and its digest always
        // match.
        final JSONObject jsonObject = new JSONObject(map);
        Log.i("notice----", PubMethod.getMD5(jsonObject.toString()));
        // The body is the Base64 of the JSON bytes in the platform default charset, and the second
        // argument is the MD5 of the JSON text.
        Call<String> call = MyApplication.apiService.commitmentGetData(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a 200 reply with a body is parsed; any other outcome hides the list.
                if (response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200) {
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    // The reply envelope carries Base64 data in getOne and the MD5 of its decoded
                    // text in getTwo; a mismatch hides the list.
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        GoodFaithSigningBean dataBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), GoodFaithSigningBean.class);
                        Log.i("dataBean-----", Base64Decoder.decode(baseBean.getOne()));
                        if (firstGetData) {
                            // Results 310, 320, 330 or 340 send the user to LoginActivity.
                            if (dataBean.getResult() == 310 || dataBean.getResult() == 320 || dataBean.getResult() == 330 || dataBean.getResult() == 340) {
                                goToActivity(LoginActivity.class);
                            } else {
                                if (dataBean.getResult() == 210) {
                                } else if (dataBean.getResult() == 200) {
                                    activityGoodFaithSigningList.setVisibility(View.VISIBLE);
                                    // Expects info to hold at least one item; for example, if the
                                    // last item's _index_ is 20, the next load-more sends
                                    // last_index 20.
                                    _index_ = dataBean.getInfo().get(dataBean.getInfo().size() - 1).get_index_();
                                    firstGetData = false;
                                    // A new adapter replaces any earlier one, which is how a
                                    // refresh discards the old rows.
                                    goodFaithSigningAdapter = new GoodFaithSigningAdapter(GoodFaithSigningActivity.this, dataBean.getInfo());
                                    goodFaithSigningAdapter.setOnItemClickListener(GoodFaithSigningActivity.this);
                                    totalPage = dataBean.getMax_page();
                                    activityGoodFaithSigningList.setAdapter(goodFaithSigningAdapter);
                                    activityGoodFaithSigningList.stopRefresh();
                                } else {
                                    activityGoodFaithSigningList.setVisibility(View.GONE);
                                }
                            }
                            // Runs for every first-load reply, so the pull-down indicator always
                            // ends.
                            activityGoodFaithSigningList.stopRefresh();
                        } else {
                            //加载更多
                            if (onLoadMore) {
                                if (dataBean.getResult() == 310 || dataBean.getResult() == 320 || dataBean.getResult() == 330 || dataBean.getResult() == 340) {
                                    goToActivity(LoginActivity.class);
                                    // Undoes the increment made in onLoadMore; for example, if
                                    // page 3 fails, currentPage returns to 2 and the next pull-up
                                    // asks for page 3 again.
                                    GoodFaithSigningActivity.this.currentPage--;
                                } else {
                                    if (dataBean.getResult() == 210) {
                                        GoodFaithSigningActivity.this.currentPage--;
                                    } else if (dataBean.getResult() == 200) {
                                        _index_ = dataBean.getInfo().get(dataBean.getInfo().size() - 1).get_index_();
                                        firstGetData = false;
                                        // Appends the new page to the rows already shown.
                                        goodFaithSigningAdapter.addDatas(dataBean.getInfo());
                                        goodFaithSigningAdapter.setOnItemClickListener(GoodFaithSigningActivity.this);
                                        totalPage = dataBean.getMax_page();
                                        activityGoodFaithSigningList.stopRefresh();
                                    } else {
                                        GoodFaithSigningActivity.this.currentPage--;
                                    }
                                }
                                // Ends the load-more footer for every load-more reply, whatever
                                // the result.
                                activityGoodFaithSigningList.stopLoadMore();
                            }
                        }
                    } else {
                        activityGoodFaithSigningList.setVisibility(View.GONE);
                    }
                } else {
                    activityGoodFaithSigningList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure hides the list.
                activityGoodFaithSigningList.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting all three values makes the reply take the first-load branch and rebuild the
        // adapter from page 1.
        if (NetIsOK(GoodFaithSigningActivity.this)) {
            currentPage = 1;
            _index_ = 0;
            firstGetData = true;
            postData(currentPage, _index_);
        } else {
            Toast.makeText(GoodFaithSigningActivity.this, StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
            // Without a network the request is skipped, but the refresh indicator still has to be
            // stopped.
            activityGoodFaithSigningList.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetIsOK(GoodFaithSigningActivity.this)) {
            // For example, with totalPage 3 and currentPage 3, 4 <= 3 is false, so the list shows
            // that no more data is available.
            if (currentPage + 1 <= totalPage) {
                currentPage++;
                Log.i("paseIndex---", currentPage + "");
                onLoadMore = true;
                postData(currentPage, _index_);
            } else {
                activityGoodFaithSigningList.dataNoMore();
            }
        } else {
            Toast.makeText(GoodFaithSigningActivity.this, StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
            activityGoodFaithSigningList.stopLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the StrUtils flag before reloading means one reload happens each time the flag
        // is set.
        if (StrUtils.ifRefreshNoticeFragment) {
            StrUtils.ifRefreshNoticeFragment = false;
            if (NetIsOK(GoodFaithSigningActivity.this)) {
                currentPage = 1;
                _index_ = 0;
                firstGetData = true;
                postData(currentPage, _index_);
            } else {
                Toast.makeText(GoodFaithSigningActivity.this, StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
                activityGoodFaithSigningList.stopLoadMore();
            }
        }
    }

    @Override
    public void setOnItemClick(int position, String id) {
        // Opens DetailsOfTheContractActivity with the tapped item's id and type "0".
        Intent goodFaithSigningIntent = new Intent(GoodFaithSigningActivity.this, DetailsOfTheContractActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("type", "0");
        goodFaithSigningIntent.putExtras(bundle);
        startActivity(goodFaithSigningIntent);
    }
}

/*
 * Shows a paged, pull-to-refresh list of company regulation articles and opens a detail screen for
 * a tapped article. initView and onRefresh reset to page 1 and call postData. postData sends the
 * token, employee id, last_index and page as Base64-encoded JSON with an MD5 signature of that
 * JSON, and trusts a reply only when the MD5 of its decoded "one" field equals "two". firstGetData
 * decides whether a reply replaces the adapter or appends to it. currentPage is raised before each
 * load-more request and lowered when that request fails, and overlay panels stand in for the list
 * while loading or on empty, offline or failed states.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.CompanyZDAdapter;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.CompanyZDBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 公司制度
public class CompanyZDActivity extends BaseActivity implements XListView.IXListViewListener,CompanyZDAdapter.OnItemClickListenerInterface {

    /**
     * loadRelative holds the state panels and is hidden once the first page is shown; the inner
     * panels mark loading, empty, no-network and failure.
     */
    private RelativeLayout relativeLoading,loadRelative,noDataRelative,noNetRelative,loadFailRelative;
    private XListView listView;
    private CompanyZDAdapter companyZDAdapter;
    /**
     * True until a first-page reply with result 200 arrives; while true, a successful reply
     * creates a new adapter instead of adding rows.
     */
    private boolean firstGetData = true;
    /**
     * Set when a load-more request is sent; once the list is showing, replies are ignored unless
     * this is true.
     */
    private boolean onLoadMore = false;
    /**
     * 1-based page counter, raised before a load-more request and lowered when that request fails.
     */
    private int currentPage =1;
    /**
     * Passed as last_index; no code in this class changes it from 0.
     */
    private int _index_=0;
    /**
     * max_page from the latest 200 reply; at 0, before the first page, a pull-up only reports that
     * there is no more data.
     */
    private int totalPage=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_zd);
        setBtnBack();
        setTitleName("公司规章制度");
        initView();
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void initView() {
        listView=(XListView)findViewById(R.id.ListView);
        // Pull-down and pull-up gestures call back into onRefresh and onLoadMore below.
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        //初始化视图
        loadRelative=(RelativeLayout)findViewById(R.id.loadRelative);
        relativeLoading=(RelativeLayout)findViewById(R.id.relativeLoading);
        noDataRelative=(RelativeLayout)findViewById(R.id.noDataRelative);
        noNetRelative=(RelativeLayout)findViewById(R.id.noNetRelative);
        loadFailRelative=(RelativeLayout)findViewById(R.id.loadFailRelative);

        //检查网络状态
        if (NetIsOK(CompanyZDActivity.this)) {
            currentPage=1;
            _index_=0;
            loadRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.VISIBLE);
            noNetRelative.setVisibility(View.GONE);
            noDataRelative.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            firstGetData = true;
            // A blank token or employee id sends the user to login and skips the request.
            if(!getUserToken().equals("")&&!getUserId_2().equals("")){
                postData(currentPage,_index_);
            }else {
                goToActivity(LoginActivity.class);
            }
        }else {
            loadRelative.setVisibility(View.VISIBLE);
            noNetRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.GONE);
            noDataRelative.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the request from the current page and last_index. The JSON string is Base64-encoded
     * for the payload and MD5-hashed for the signature, so both values must come from the same
     * serialization; for example, the second pull-up sends page 3 with last_index 0.
     */
    private void postData(int page, int lastIndex) {
        Log.i("tag----",getUserId_2());
        Map<String, Object> map=new HashMap<>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        map.put("last_index", lastIndex);
        map.put("page", page);//要传
        JSONObject jsonObject = new JSONObject(map);
        // Retrofit delivers the enqueued callbacks on the Android main thread, which is why the
        // views are updated directly inside them.
        MyApplication.apiService.getArticlelist(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Any non-2xx status, error body or missing body goes to the failure branch at the
                // end.
                if (response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200) {
                    Log.i("tag----", response.body());
                    BaseBean bean = gson.fromJson(response.body(), BaseBean.class);
                    // The decoded payload must hash to the "two" value; on a mismatch the failure
                    // panel is shown and nothing is parsed.
                    if (bean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(bean.getOne())))) {
                        Log.i("tag----", Base64Decoder.decode(bean.getOne()));
                        CompanyZDBean companyZDBean = gson.fromJson(Base64Decoder.decode(bean.getOne()), CompanyZDBean.class);
                        if(firstGetData){
                            // On the first load, results 310, 320, 330 and 340 go to login, 210
                            // shows the empty panel, 200 shows the list, and anything else shows
                            // the failure panel.
                            if(companyZDBean.getResult()==310||companyZDBean.getResult()==320||companyZDBean.getResult()==330||companyZDBean.getResult()==340 ){
                                goToActivity(LoginActivity.class);
                            }else if(companyZDBean.getResult()==210){
                                relativeLoading.setVisibility(View.GONE);
                                noDataRelative.setVisibility(View.VISIBLE);
                                //没数据
                            }else if(companyZDBean.getResult()==200){
                                listView.setVisibility(View.VISIBLE);
                                loadRelative.setVisibility(View.GONE);
                                // From here on, replies append to the adapter until onRefresh sets
                                // the flag back to true.
                                firstGetData =false;
                                //更新视图
                                companyZDAdapter=new CompanyZDAdapter(CompanyZDActivity.this,companyZDBean.getInfo());
                                // Limits paging: with max_page 2, one pull-up loads page 2 and the
                                // next shows no more data.
                                totalPage=companyZDBean.getMax_page();
                                companyZDAdapter.setOnItemClickListener(CompanyZDActivity.this);
                                listView.setAdapter(companyZDAdapter);
                                listView.stopRefresh();
                            }else{
                                relativeLoading.setVisibility(View.GONE);
                                loadFailRelative.setVisibility(View.VISIBLE);
                            }
                            listView.stopRefresh();
                        }else{
                            // In append mode, a reply that arrives without a pending load-more is
                            // discarded and no spinner is stopped.
                            if(!onLoadMore){
                                return;
                            }
                            if(companyZDBean.getResult()==310||companyZDBean.getResult()==320||companyZDBean.getResult()==330||companyZDBean.getResult()==340 ){
                                goToActivity(LoginActivity.class);
                                // A non-200 result undoes the page increment, so the next pull
                                // re-requests the same page; a failed page 2 puts currentPage back
                                // to 1.
                                currentPage--;
                            }else if(companyZDBean.getResult()==210){
                                //没数据
                                currentPage--;
                            }else if (companyZDBean.getResult()==200){
                                firstGetData = false;
                                //更新视图
                                companyZDAdapter.addDatas(companyZDBean.getInfo());
                                totalPage=companyZDBean.getMax_page();
                                companyZDAdapter.setOnItemClickListener(CompanyZDActivity.this);
                                listView.stopRefresh();
                            }else{
                                currentPage--;
                            }
                            listView.stopLoadMore();

                        }
                    } else {
                        relativeLoading.setVisibility(View.GONE);
                        loadFailRelative.setVisibility(View.VISIBLE);
                        listView.stopRefresh();
                        // Roll back only once the list is showing; during the first load
                        // currentPage stays at 1.
                        if (!firstGetData) currentPage--;
                    }

                }else {
                    relativeLoading.setVisibility(View.GONE);
                    loadFailRelative.setVisibility(View.VISIBLE);
                    listView.stopRefresh();
                    if (!firstGetData) currentPage--;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                relativeLoading.setVisibility(View.GONE);
                loadFailRelative.setVisibility(View.VISIBLE);
                listView.stopRefresh();
                if (!firstGetData) currentPage--;
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh returns to page 1 in first-load mode, so a successful reply rebuilds the
        // adapter and drops every appended page.
        if (NetIsOK(CompanyZDActivity.this)) {
            currentPage=1;
            _index_=0;
            firstGetData = true;
            postData(currentPage,_index_);
        }else {
            // Offline refresh just shows a toast and stops the pull-down spinner.
            Toast.makeText(CompanyZDActivity.this, "数据加载完成", Toast.LENGTH_LONG).show();
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetIsOK(CompanyZDActivity.this)) {
            // With currentPage 2 and totalPage 3, page 3 is requested; with currentPage 3,
            // dataNoMore is called and no request is sent.
            if(currentPage+1<=totalPage){
                currentPage++;
                Log.i("paseIndex---",currentPage+"");
                onLoadMore =true;
                postData(currentPage,_index_);
            }else {
                listView.dataNoMore();
            }
        }else {
            // Offline load-more shows the network-unavailable text and stops the footer spinner
            // without changing currentPage.
            Toast.makeText(CompanyZDActivity.this, StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
            listView.stopLoadMore();
        }
    }

    @Override
    public void setOnItemClick(int position, String item_id) {
        Intent it=new Intent(CompanyZDActivity.this,NoticeDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("id",item_id);
        bundle.putString("type","1");
        it.putExtras(bundle);
        startActivity(it);
    }
}

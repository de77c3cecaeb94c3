/*
 * Shows a paged list of notices in an XListView, fetched through MyApplication.apiService.
 * lazyLoad, onRefresh and onResume restart from page 1 with last index 0 and firstGetData set,
 * while onLoadMore asks for the next page; each of them calls postData once its network check
 * passes. postData sends a JSON map, Base64-encoded, together with the MD5 of that JSON. It parses
 * the reply as a NoticeBean only after the MD5 carried in the reply matches the decoded payload.
 * currentPage, _index_, totalPage, firstGetData and onLoadMore are shared by these paths, and a
 * load-more that does not succeed steps currentPage back. Tapping a row opens
 * NoticeDetailActivity.
 */
package com.sollatix.jbxg.fragment.mainFragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.adapter.NoticeListAdapter;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.NoticeBean;
import com.sollatix.jbxg.info.NoticeInfo;
import com.sollatix.jbxg.myInterface.MenuInterface;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.ui.activity.NoticeDetailActivity;
import com.sollatix.jbxg.widget.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 公告通知
 */

public class NoticeFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, NoticeListAdapter.OnItemClickListenerInterface{


    /**
     * Root view; it is inflated once and the same hierarchy is returned on later onCreateView
     * calls.
     */
    private View view;
    private ImageView imgeViewStart;
    private TextView textTitle;

    private ImageView imageViewZK;

    private RelativeLayout relView;
    private XListView listView;
    /**
     * State panels shown over the list area: a spinner, and panels for no network, no data and
     * load failure. lazyLoad and postData switch between them.
     */
    private RelativeLayout relativeLoading, noNetRelative, noDataRelative,loadFailRelative;
    private NoticeListAdapter noticeListAdapter;
    /**
     * Container holding the state panels; it is visible during a first load and hidden once page 1
     * arrives with data.
     */
    private RelativeLayout loadRelative;
    /**
     * Hosting activity, cast in onCreateView; the activity must implement
     * MenuInterface.MyMenuInterface or that cast throws ClassCastException.
     */
    private MenuInterface.MyMenuInterface myMenuInterface;
    //是否是第一次获取数据
    private boolean firstGetData = true;
    //加载更多状态判断
    private boolean onLoadMore = false;
    //当前页
    private int currentPage = 1;
    //上次获取的值
    private int _index_ = 0;
    //总页数
    private int totalPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only when no view is stored yet; initView still runs on every call and so
        // triggers lazyLoad each time.
        if(view == null){
            view = inflater.inflate(R.layout.notice_fragment, container, false);
        }
        myMenuInterface = (MenuInterface.MyMenuInterface) getActivity();
        initView();
        return view;
    }

    private void initView() {

        imgeViewStart = (ImageView) view.findViewById(R.id.imgeViewStart);
        imgeViewStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        relView = (RelativeLayout) view.findViewById(R.id.relView);
        imageViewZK = (ImageView) view.findViewById(R.id.imageViewZK);
        imageViewZK.setOnClickListener(this);
        listView = (XListView) view.findViewById(R.id.ListView);

        loadRelative = (RelativeLayout) view.findViewById(R.id.loadRelative);
        relativeLoading  = (RelativeLayout) view.findViewById(R.id.relativeLoading);
        noDataRelative = (RelativeLayout) view.findViewById(R.id.noDataRelative);
        noNetRelative  = (RelativeLayout) view.findViewById(R.id.noNetRelative);
        loadFailRelative  = (RelativeLayout) view.findViewById(R.id.loadFailRelative);

        textTitle = (TextView) view.findViewById(R.id.textTitle);
        textTitle.setText("公告通知");
        // Pull-down refresh and pull-up load-more are both enabled; their callbacks arrive in
        // onRefresh and onLoadMore below.
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        lazyLoad();
    }

    @Override
    protected void lazyLoad() {

        // When StrUtils.ifShowPage is set, relView is shown and no request is made; otherwise a
        // first load starts, or the no-network panel shows.
        if(StrUtils.ifShowPage){
            relView.setVisibility(View.VISIBLE);
        }else{
            relView.setVisibility(View.GONE);
            if (NetIsOK(getActivity())){
                // Reset paging to page 1 and last index 0, and set firstGetData so postData builds
                // a fresh list instead of appending.
                currentPage = 1;
                _index_ = 0;
                loadRelative.setVisibility(View.VISIBLE);
                relativeLoading.setVisibility(View.VISIBLE);
                noNetRelative.setVisibility(View.GONE);
                noDataRelative.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                firstGetData = true;
                postData(currentPage, _index_);
            }else {
                loadRelative.setVisibility(View.VISIBLE);
                noNetRelative.setVisibility(View.VISIBLE);
                relativeLoading.setVisibility(View.GONE);
                noDataRelative.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageViewZK:

                // Opens the side menu through the hosting activity.
                myMenuInterface.setOpenMenu();
                break;
        }
    }

    //获取数据
    private void postData(int currentPage, int _lastIndex) {

        // The body holds token, employee id, last_index and page. For example, after a first page
        // whose last item had _index_ 40, a load-more sends page 2 and last_index 40.
        Map<String, Object> mapPost = new HashMap<String, Object>();
        mapPost.put("token", getUserToken());
        mapPost.put("employee_id", getUserId());
        mapPost.put("last_index", _lastIndex);
        mapPost.put("page", currentPage);
        JSONObject jsonData = new JSONObject(mapPost);
        Log.i("notice----", jsonData.toString());
        Call<String> call = MyApplication.apiService.baseGetData(Base64Encoder.encode(jsonData.toString().getBytes()), PubMethod.getMD5(jsonData.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // All four checks must pass before the body is parsed; any other response is
                // handled like a transport failure (below).
                if(response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200) {
                    BaseBean bean = gson.fromJson(response.body(), BaseBean.class);
                    // getOne carries the Base64 payload and getTwo its MD5; on a mismatch the else
                    // branch below handles the reply as a failure.
                    if(bean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(bean.getOne())))) {
                        NoticeBean dataBean = gson.fromJson(Base64Decoder.decode(bean.getOne()), NoticeBean.class);
                        Log.i("dataBean-----", Base64Decoder.decode(bean.getOne()));
                        // firstGetData separates a fresh list (first load, refresh, onResume
                        // reload) from a page to append.
                        if(firstGetData) {
                            // Result codes 310, 320, 330 and 340 all open LoginActivity instead of
                            // showing data.
                            if(dataBean.getResult() == 310
                                    || dataBean.getResult() == 320
                                    || dataBean.getResult() == 330
                                    || dataBean.getResult() == 340){
                                goToActivity(LoginActivity.class);
                            }else if(dataBean.getResult() == 210) {
                                //无数据
                                relativeLoading.setVisibility(View.GONE);
                                noDataRelative.setVisibility(View.VISIBLE);
                            } else if(dataBean.getResult() == 200) { //有数据
                                listView.setVisibility(View.VISIBLE);
                                loadRelative.setVisibility(View.GONE);
                                // A 200 result must carry at least one item, since the last
                                // element is read here; its _index_ is sent as last_index with the
                                // next page.
                                _index_ = dataBean.getInfo().get(dataBean.getInfo().size() - 1).get_index_();
                                firstGetData = false;
                                // A new adapter replaces any earlier one, so a refresh drops rows
                                // loaded before. totalPage, taken from max_page, bounds later
                                // load-more calls.
                                noticeListAdapter = new NoticeListAdapter(getActivity(), dataBean.getInfo());
                                noticeListAdapter.setOnItemClickListener(NoticeFragment.this);
                                totalPage = dataBean.getMax_page();
                                listView.setAdapter(noticeListAdapter);
                                listView.stopRefresh();
                            }else{   //请求失败
                                relativeLoading.setVisibility(View.GONE);
                                loadFailRelative.setVisibility(View.VISIBLE);
                            }
                            // Closes the pull-down header after any first-load reply.
                            listView.stopRefresh();
                        } else {
                            // If onLoadMore has not been set, a reply arriving after the first
                            // page loaded is dropped.
                            if (!onLoadMore) {
                                 return;
                            } else { //加载更多
                                if(dataBean.getResult() == 310
                                        || dataBean.getResult() == 320
                                        || dataBean.getResult() == 330
                                        || dataBean.getResult() == 340){
                                    goToActivity(LoginActivity.class);
                                    // Every non-200 load-more result steps back the page raised in
                                    // onLoadMore, so the next pull-up asks for the same page
                                    // again; currentPage 3 returns to 2.
                                    NoticeFragment.this.currentPage--;
                                }else if(dataBean.getResult() == 210) {
                                    //数据全部加载完毕
                                    NoticeFragment.this.currentPage--;
                                } else if(dataBean.getResult() == 200) { //有数据
                                    _index_ = dataBean.getInfo().get(dataBean.getInfo().size() - 1).get_index_();
                                    firstGetData = false;
                                    // New rows are appended to the existing adapter rather than
                                    // replacing the list.
                                    noticeListAdapter.addDatas(dataBean.getInfo());
                                    noticeListAdapter.setOnItemClickListener(NoticeFragment.this);
                                    totalPage = dataBean.getMax_page();
                                    listView.stopRefresh();
                                }else{   //请求失败
                                    NoticeFragment.this.currentPage--;
                                }
                                // Ends the footer's loading state for each load-more reply that
                                // passed the MD5 check.
                                listView.stopLoadMore();
                            }
                        }
                    } else {
                        // MD5 mismatch: handled the same way as a transport failure.
                        relativeLoading.setVisibility(View.GONE);
                        loadFailRelative.setVisibility(View.VISIBLE);
                        listView.stopRefresh();
                        if (!firstGetData) NoticeFragment.this.currentPage--;
                    }
                } else {
                    relativeLoading.setVisibility(View.GONE);
                    loadFailRelative.setVisibility(View.VISIBLE);
                    listView.stopRefresh();
                    if (!firstGetData) NoticeFragment.this.currentPage--;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure shows the failure panel (seen on a first load only, while
                // loadRelative covers the list), stops the header or footer and gives back the
                // page that a load-more asked for.
                relativeLoading.setVisibility(View.GONE);
                loadFailRelative.setVisibility(View.VISIBLE);
                listView.stopRefresh();
                if (!firstGetData) NoticeFragment.this.currentPage--;
            }
        });
    }

    //下拉刷新
    @Override
    public void onRefresh() {

        // A pull-down restarts from page 1; without network it only shows a toast and closes the
        // header.
        if (NetIsOK(getActivity()))  {
            currentPage = 1;
            _index_ = 0;
            firstGetData = true;
            postData(currentPage, _index_);
        } else {
            Toast.makeText(getActivity(), StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
            listView.stopRefresh();
        }
    }

    //加载更多
    @Override
    public void onLoadMore() {

        if(NetIsOK(getActivity())) {
            // The next page is requested only while it stays within totalPage. With totalPage 3,
            // pages 2 and 3 load, then dataNoMore marks the end. currentPage is raised before the
            // request and lowered again if it fails.
            if ((currentPage + 1) <= totalPage) {
                currentPage += 1;
                Log.i("paseIndex---", currentPage + "");
                onLoadMore = true;
                postData(currentPage, _index_);
            } else {
                listView.dataNoMore();
            }
        } else {
            Toast.makeText(getActivity(), StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
            listView.stopLoadMore();
        }
    }

    //onResume()方法
    @Override
    public void onResume() {
        super.onResume();

        //需要刷新时重新载入数据
        if(StrUtils.ifRefreshNoticeFragment){
            StrUtils.ifRefreshNoticeFragment = false;

            if (NetIsOK(getActivity())){
                currentPage = 1;
                _index_ = 0;
                firstGetData = true;
                postData(currentPage, _index_);
            }else {
                Toast.makeText(getActivity(), StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
                listView.stopLoadMore();
            }
        }

    }

    @Override
    public void setOnItemClick(int position, String idString) {

        // Opens the detail screen with the tapped notice's id and a type of "0" in the extras.
        Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", idString);
        bundle.putString("type", "0");
        intent.putExtras(bundle);
        startActivity(intent);
    }
}

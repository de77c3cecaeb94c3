/*
 * Shows a paged list of messages loaded from a remote service, with pull-to-refresh and load-more
 * through XListView. Each request builds a JSON object with the token, employee id, last index and
 * page number, then sends it Base64-encoded along with its MD5 hash. The response envelope is
 * accepted only if the MD5 of its decoded payload matches the hash it carries. firstGetData
 * decides whether a reply replaces the list and switches the placeholder panels, or is appended as
 * an extra page. currentPage is advanced before a load-more request and moved back when that
 * request fails.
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
import com.sollatix.jbxg.adapter.LeaveMessageAdapter;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.LeaveMessageBean;
import com.sollatix.jbxg.myInterface.MenuInterface;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.ui.activity.AddMessageActivity;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.widget.XListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveMessageFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener{
    private View view;
    private TextView textTitle;
    private ImageView imageViewZK,addMessage;
    private XListView listView;
    private RelativeLayout loadRelative,relativeLoading,noDataRelative,noNetRelative,loadFailRelative;
    private LeaveMessageAdapter leaveMessageAdapter;
    private MenuInterface.MyMenuInterface myMenuInterface;
    /**
     * True while the next reply should rebuild the list; lazyLoad, onRefresh and onResume set it,
     * and a result of 200 clears it.
     */
    private boolean firstGetData = true;
    /**
     * Guards the append branch: a reply that is not a first load is ignored until a load-more has
     * been requested.
     */
    private boolean onLoadMore = false;
    /**
     * One-based page number. Example: with totalPage 3 and currentPage 2, a load-more moves it to
     * 3, and a failed reply moves it back to 2 so the next attempt asks for page 3 again.
     */
    private int currentPage = 1;
    /**
     * Sent as last_index; fresh loads reset it to 0, and responses never change it.
     */
    private int _index_ = 0;
    /**
     * Stays 0 until the first 200 result, so a load-more before then fails the check 1 <= 0 and
     * shows the no-more-data footer.
     */
    private int totalPage = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view==null){
            view=inflater.inflate(R.layout.leave_message_main,container,false);
        }
        myMenuInterface=(MenuInterface.MyMenuInterface)getActivity();
        initView();
        return view;
    }

    private void initView() {
        imageViewZK=(ImageView)view.findViewById(R.id.imageViewZK);
        imageViewZK.setOnClickListener(this);
        addMessage=(ImageView)view.findViewById(R.id.addMessage);
        // Hidden, so the button's case in onClick is not reached while it stays gone.
        addMessage.setVisibility(View.GONE);
        addMessage.setOnClickListener(this);
        textTitle=(TextView)view.findViewById(R.id.textTitle);
        textTitle.setText("诚信建设");
        listView=(XListView)view.findViewById(R.id.ListView);
        loadRelative=(RelativeLayout)view.findViewById(R.id.loadRelative);
        relativeLoading=(RelativeLayout)view.findViewById(R.id.relativeLoading);
        noDataRelative=(RelativeLayout)view.findViewById(R.id.noDataRelative);
        noNetRelative=(RelativeLayout)view.findViewById(R.id.noNetRelative);
        loadFailRelative=(RelativeLayout)view.findViewById(R.id.loadFailRelative);
        textTitle=(TextView) view.findViewById(R.id.textTitle);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // Called directly, so every view creation starts a fresh page-1 load.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        Log.i("showTag---","Leave");
        if (NetIsOK(getActivity())) {
            currentPage = 1;
            _index_ = 0;
            loadRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.VISIBLE);
            noNetRelative.setVisibility(View.GONE);
            noDataRelative.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            firstGetData = true;
            // An empty token or user id skips the request and opens the login screen instead.
            if (!getUserToken().equals("")&&!getUserId().equals("")){
                postData(currentPage,_index_);
            }else {
                goToActivity(LoginActivity.class);
            }
        } else {
            loadRelative.setVisibility(View.VISIBLE);
            noNetRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.GONE);
            noDataRelative.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.addMessage:
                // Started with request code 100.
                startActivityForResult(new Intent(getActivity(), AddMessageActivity.class),100);
                break;
            case R.id.imageViewZK:
                myMenuInterface.setOpenMenu();
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the callback must write
     * LeaveMessageFragment.this.currentPage to change the field.
     */
    private void postData(final int currentPage, final int _index_) {
        Log.i("tag----","------"+getUserId());
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("token",getUserToken());
        map.put("employee_id",getUserId());
        map.put("last_index",_index_);
        map.put("page",currentPage);
        JSONObject jsonObject=new JSONObject(map);
        // The same JSON string is both encoded and hashed, so the two values describe identical
        // content.
        MyApplication.apiService.getLeaveMessage(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply is handled as data only when it succeeded, has no error body and has a
                // non-null body; anything else takes the failure path.
                if (response.isSuccessful()&&response.errorBody()==null&&response.body()!=null){
                    if (response.code()==200){
                        BaseBean baseBean= gson.fromJson(response.body(),BaseBean.class);
                        // Integrity check: the MD5 of the decoded payload must equal getTwo, or
                        // the reply is treated as a load failure.
                        if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))){
                            LeaveMessageBean leaveMessageBean=gson.fromJson(Base64Decoder.decode(baseBean.getOne()), LeaveMessageBean.class);
                            Log.i("leaveMessage-----",Base64Decoder.decode(baseBean.getOne())+getUserPhoto());
                            if (firstGetData){
                                // Result codes 310, 320, 330 and 340 all send the user to the
                                // login screen.
                                if (leaveMessageBean.getResult()==310||leaveMessageBean.getResult()==320||leaveMessageBean.getResult()==330||leaveMessageBean.getResult()==340){
                                    goToActivity(LoginActivity.class);
                                }else if (leaveMessageBean.getResult()==210) {
                                    relativeLoading.setVisibility(View.GONE);
                                    noDataRelative.setVisibility(View.VISIBLE);
                                }else if (leaveMessageBean.getResult()==200){
                                    listView.setVisibility(View.VISIBLE);
                                    loadRelative.setVisibility(View.GONE);
                                    firstGetData = false;
                                    leaveMessageAdapter = new LeaveMessageAdapter(getActivity(), leaveMessageBean.getInfo(),getUserPhoto(),getUserName());
                                    totalPage = leaveMessageBean.getMax_page();
                                    listView.setAdapter(leaveMessageAdapter);
                                    listView.stopRefresh();
                                }else {
                                    relativeLoading.setVisibility(View.GONE);
                                    loadFailRelative.setVisibility(View.VISIBLE);
                                }
                                // Called for every result code, so the refresh header never stays
                                // spinning on a first load.
                                listView.stopRefresh();
                            }else {
                                if (!onLoadMore) {
                                    return;
                                }
                                // Any result other than 200 rolls currentPage back, so the page
                                // that failed is requested again next time.
                                if (leaveMessageBean.getResult()==310||leaveMessageBean.getResult()==320||leaveMessageBean.getResult()==330||leaveMessageBean.getResult()==340){
                                    goToActivity(LoginActivity.class);
                                    LeaveMessageFragment.this.currentPage--;
                                }else if (leaveMessageBean.getResult()==210){
                                    LeaveMessageFragment.this.currentPage--;
                                }else if (leaveMessageBean.getResult()==200){
                                    firstGetData = false;
                                    // Appends the new page to the existing adapter, which only
                                    // exists after a successful first load.
                                    leaveMessageAdapter.addDatas(leaveMessageBean.getInfo());
                                    totalPage = leaveMessageBean.getMax_page();
                                    listView.stopRefresh();
                                }else {
                                    LeaveMessageFragment.this.currentPage--;
                                }
                                // The load-more footer is stopped for every result code in this
                                // branch.
                                listView.stopLoadMore();
                            }
                        }else {
                            relativeLoading.setVisibility(View.GONE);
                            loadFailRelative.setVisibility(View.VISIBLE);
                            listView.stopRefresh();
                            // Only a load-more has advanced the page, so only then is it moved
                            // back.
                            if (!firstGetData) LeaveMessageFragment.this.currentPage--;
                        }
                    }else {
                        relativeLoading.setVisibility(View.GONE);
                        loadFailRelative.setVisibility(View.VISIBLE);
                        listView.stopRefresh();
                        if (!firstGetData) LeaveMessageFragment.this.currentPage--;
                    }
                }else {
                    relativeLoading.setVisibility(View.GONE);
                    loadFailRelative.setVisibility(View.VISIBLE);
                    listView.stopRefresh();
                    if (!firstGetData) LeaveMessageFragment.this.currentPage--;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.i("leavemessage----",t.toString());
                relativeLoading.setVisibility(View.GONE);
                loadFailRelative.setVisibility(View.VISIBLE);
                listView.stopRefresh();
                if (!firstGetData) LeaveMessageFragment.this.currentPage--;
            }
        });
    }

    @Override
    public void onRefresh() {
        if (NetIsOK(getActivity())){
            currentPage = 1;
            _index_ = 0;
            firstGetData=true;
            postData(currentPage,_index_);
        }else {
            Toast.makeText(getActivity(), "数据加载完成", Toast.LENGTH_LONG).show();
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (NetIsOK(getActivity())){
            // Example: with totalPage 3 and currentPage 3, 4 <= 3 is false, so no request is sent
            // and the no-more-data footer is shown.
            if (currentPage + 1 <= totalPage) {
                currentPage++;
                Log.i("paseIndex---",""+currentPage);
                onLoadMore = true;
                postData(currentPage,_index_);
            } else {
                listView.dataNoMore();
            }
        }else {
            Toast.makeText(getActivity(), StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
            listView.stopLoadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A shared static flag set elsewhere in the app; it is cleared before reloading, so one
        // request to refresh causes only one reload.
        if (StrUtils.ifRefreshLeaveMessage){
            StrUtils.ifRefreshLeaveMessage=false;
            if (NetIsOK(getActivity())){
                currentPage = 1;
                _index_ = 0;
                firstGetData=true;
                postData(currentPage,_index_);
            }else {
                Toast.makeText(getActivity(), StrUtils.netIsUnAvalible, Toast.LENGTH_LONG).show();
                listView.stopLoadMore();
            }
        }
    }
}

/*
 * Shows a page whose URL the server supplies in a WebView, with overlay panels for loading, no
 * network, no data and failure. Each time the view is created, initView binds the widgets and
 * calls lazyLoad. lazyLoad sends the signed request in postData if a token and user id exist, and
 * otherwise opens the login screen; onResume sends the request again whenever NetIsOK returns
 * true. The reply is Base64-decoded and checked against its MD5; on result 200 its URL is loaded
 * into webView. Bridge handlers let the loaded page open SignDetailActivity or
 * CredentialsActivity, and onDestroy cancels the latest request and tears down webView.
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

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseFragment;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.NoticeDetaiBean;
import com.sollatix.jbxg.myInterface.MenuInterface;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.ui.activity.CredentialsActivity;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.ui.activity.SignDetailActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 诚信建设
 */
public class SignListNewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The layout is inflated once and kept across onCreateView calls, so initView and initHandle
     * rebind the same widgets and register handlers again on the same webView each time the view
     * is recreated.
     */
    private View view;
    private ImageView imageViewZK;
    private TextView textTitle;
    private RelativeLayout loadRelative,relativeLoading,noDataRelative,noNetRelative,loadFailRelative;
    private MenuInterface.MyMenuInterface myMenuInterface;

    private BridgeWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.sign_list_new_layout, container, false);
        }
        // The host activity must implement MyMenuInterface, or this cast throws
        // ClassCastException.
        myMenuInterface =(MenuInterface.MyMenuInterface)getActivity();
        initView();
        initHandle();
        return view;
    }
    private void initView(){
        imageViewZK=(ImageView)view.findViewById(R.id.imageViewZK);
        imageViewZK.setOnClickListener(this);
        textTitle=view.findViewById(R.id.textTitle);
        textTitle.setText("诚信建设");

        webView = view.findViewById(R.id.webView);
        // Turns off form-password saving. JavaScript is enabled next because page script is what
        // calls the bridge handlers registered in initHandle.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        loadRelative=(RelativeLayout)view.findViewById(R.id.loadRelative);
        relativeLoading=(RelativeLayout)view.findViewById(R.id.relativeLoading);
        noDataRelative=(RelativeLayout)view.findViewById(R.id.noDataRelative);
        noNetRelative=(RelativeLayout)view.findViewById(R.id.noNetRelative);
        loadFailRelative=(RelativeLayout)view.findViewById(R.id.loadFailRelative);
        // This runs on every onCreateView, and onResume also posts, so two requests can be in
        // flight when the fragment is first shown.
        lazyLoad();
    }
    public void initHandle() {
        //注册JS跳到详情页面
        webView.registerHandler("JSJumpToNewPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("", "JSJumpToNewPage    " + data);
                // Expects JSON such as {"url":"a","name":"b"}. If the data is not JSON, or either
                // key is missing, a JSONException is thrown and no page opens. The name becomes
                // the detail screen's title extra, and the JS callback function is never called.
                try {
                    JSONObject jsonData = new JSONObject(data);
                    String url = jsonData.getString("url");
                    String title = jsonData.getString("name");
                    Intent intent=new Intent(getActivity(), SignDetailActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("title",title);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        //注册JS跳到证件页面
        webView.registerHandler("JSJumpToCredentials", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("", "JSJumpToCredentials    " + data);
                // The payload is only logged, and the credentials screen opens whatever it
                // contains.
                startActivity(new Intent(getActivity(),CredentialsActivity.class));
            }
        });
    }
    @Override
    protected void lazyLoad() {
        Log.i("showTag---", "Leave");
        if (NetIsOK(getActivity())) {
            loadRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.VISIBLE);
            noNetRelative.setVisibility(View.GONE);
            noDataRelative.setVisibility(View.GONE);
            // An empty token or user id means no signed-in user, so the login screen opens and no
            // request is sent.
            if (getUserToken().equals("") || getUserId().equals("")) {
                goToActivity(LoginActivity.class);
            } else {
                relativeLoading.setVisibility(View.VISIBLE);
                postData();
            }
        } else {
            // With no network, the overlay shows only the no-network panel.
            loadRelative.setVisibility(View.VISIBLE);
            noNetRelative.setVisibility(View.VISIBLE);
            relativeLoading.setVisibility(View.GONE);
            noDataRelative.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imageViewZK:
                // Opens the side menu through the host activity.
                myMenuInterface.setOpenMenu();
                break;
        }
    }

    /**
     * Holds only the most recently enqueued request, because each postData call overwrites it;
     * onDestroy can therefore cancel just that one.
     */
    private Call<String> call;

    private void postData() {
        Map<String, String> map = new HashMap<>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId());
        // For example, a token t and id 7 become one JSON string holding both keys. The string's
        // bytes are Base64-encoded as the first argument, and the MD5 of the same string is the
        // second.
        JSONObject json = new JSONObject(map);
        call = MyApplication.apiService.signList(Base64Encoder.encode(json.toString().getBytes()), PubMethod.getMD5(json.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply to the earlier of two requests (lazyLoad and onResume) can arrive after
                // onDestroy, which cancels only the later one and nulls webView.
                if (webView == null) return;
                // All four checks must pass; otherwise the fail panel is shown.
                if (response.isSuccessful()&&response.errorBody()==null && response.body() != null && response.code() == 200) {
                    relativeLoading.setVisibility(View.GONE);
                    Log.i("message-----", response.body());
                    BaseBean bean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("message-----", Base64Decoder.decode(bean.getOne()));
                    // The Base64-decoded getOne must hash to getTwo. On a mismatch the payload is
                    // not parsed, and the fail panel is shown.
                    if (bean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(bean.getOne())))) {
                        NoticeDetaiBean noticeDetaiBean = gson.fromJson(Base64Decoder.decode(bean.getOne()), NoticeDetaiBean.class);
                        if (noticeDetaiBean.getResult() == 200) {
                            Log.i("message-----", noticeDetaiBean.getInfo().getUrl());
                            webView.loadUrl(noticeDetaiBean.getInfo().getUrl());
                            // Sets a shared static flag in StrUtils that this fragment itself
                            // never reads.
                            StrUtils.ifRefreshNoticeFragment=true;
                        } else {
                            // Results 310, 320, 330 and 340 open the login screen, 241 shows the
                            // no-data panel, and any other result shows the fail panel.
                            if (noticeDetaiBean.getResult() == 310 || noticeDetaiBean.getResult() == 320 || noticeDetaiBean.getResult() == 330 || noticeDetaiBean.getResult() == 340) {
                                goToActivity(LoginActivity.class);
                            } else if (noticeDetaiBean.getResult() == 241) {
                                noDataRelative.setVisibility(View.VISIBLE);
                            } else {
                                loadFailRelative.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        loadFailRelative.setVisibility(View.VISIBLE);
                    }
                } else {
                    loadFailRelative.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a transport failure the spinner is hidden and the fail panel is shown.
                relativeLoading.setVisibility(View.GONE);
                loadFailRelative.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void onDestroy() {
        // 页面销毁后不再处理请求的返回(此时webView已为null)
        if (call != null) call.cancel();
        if (webView != null) {
            // Blanks the content and back history, then detaches webView from its parent so that
            // destroy runs on a view no longer in the layout.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView=null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the page again on every resume, including the first one, which comes right
        // after lazyLoad.
        if (NetIsOK(getActivity())){
            postData();
        }
    }
}

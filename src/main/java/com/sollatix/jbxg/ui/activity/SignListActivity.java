/*
 * Loads a page whose URL comes from the server into a BridgeWebView, and lets that page open
 * further pages in native screens. initView shows the loading panel and calls postData when the
 * network is up, or shows the no-network panel when it is not. postData posts the token and
 * employee id as Base64 JSON with an MD5, verifies the reply's MD5, and on result 200 loads the
 * returned URL; other outcomes lead to login, no-data or failure panels. initHandle registers a
 * JavaScript bridge handler that opens SignDetailActivity, and onDestroy cancels the pending
 * request and tears the WebView down.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.NoticeDetaiBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 诚信签约
 */
public class SignListActivity extends BaseActivity {


    private BridgeWebView webView;
    /**
     * Kept as a field so that onDestroy can cancel the request while it is still running.
     */
    private Call<String> call;

    /**
     * Status panels inside loadRelative: relativeLoading is shown while the request runs, and
     * noData, noNet or loadFail replace it depending on the outcome.
     */
    private RelativeLayout loadRelative, relativeLoading, noDataRelative, noNetRelative, loadFailRelative;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_list_layout);
        setTitleName("诚信签约");
        setBtnBack();
        initView();
        // initHandle must run after initView, because it registers on the webView found there;
        // registration happens while the request is still pending, before any page has loaded.
        initHandle();
    }

    @Override
    protected void initView() {
        webView = (BridgeWebView) findViewById(R.id.webView);
        // JavaScript must be enabled for the loaded page to call the bridge handlers.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
        relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
        noDataRelative = (RelativeLayout) findViewById(R.id.noDataRelative);
        noNetRelative = (RelativeLayout) findViewById(R.id.noNetRelative);
        loadFailRelative = (RelativeLayout) findViewById(R.id.loadFailRelative);
        loadRelative.setVisibility(View.VISIBLE);
        // Connectivity is checked only once here; this screen does not retry by itself when the
        // network comes back.
        if (NetIsOK(this)) {
            relativeLoading.setVisibility(View.VISIBLE);
            postData();
        } else {
            noNetRelative.setVisibility(View.VISIBLE);
        }
    }

    public void initHandle() {
        // The page sends JSON such as {"url":"…","name":"…"}. Both keys are required: getString
        // throws JSONException when one is missing, and the navigation is then skipped after the
        // stack trace is printed.
        webView.registerHandler("JSJumpToNewPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("", "JSJumpToNewPage    " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    String name = jsonObject.getString("name");
                    Intent intent = new Intent(SignListActivity.this, SignDetailActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", name);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void postData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(map);

        call = MyApplication.apiService.signList(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200) {
                    // The loading panel is hidden before parsing, so every branch below, including
                    // an MD5 mismatch, ends with it gone.
                    relativeLoading.setVisibility(View.GONE);
                    Log.i("message-----", response.body());
                    final BaseBean dataBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("message-----", Base64Decoder.decode(dataBean.getOne()));
                    String dataMd5 = PubMethod.getMD5(Base64Decoder.decode(dataBean.getOne()));
                    // The MD5 of the decoded payload must match the reply's second field;
                    // otherwise the failure panel is shown and no page is loaded.
                    if (dataBean.getTwo().equals(dataMd5)) {
                        final NoticeDetaiBean noticeBean = gson.fromJson(Base64Decoder.decode(dataBean.getOne()), NoticeDetaiBean.class);
                        if (noticeBean.getResult() == 200) {
                            Log.i("message-----", noticeBean.getInfo().getUrl());
                            webView.loadUrl(noticeBean.getInfo().getUrl());
                            // This static flag in StrUtils is set only on this success path.
                            StrUtils.ifRefreshNoticeFragment = true;
                        } else if (noticeBean.getResult() == 310 || noticeBean.getResult() == 320 || noticeBean.getResult() == 330 || noticeBean.getResult() == 340) {
                            goToActivity(LoginActivity.class);
                        } else if (noticeBean.getResult() == 241) {
                            noDataRelative.setVisibility(View.VISIBLE);
                        } else {
                            loadFailRelative.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadFailRelative.setVisibility(View.VISIBLE);
                    }
                } else {
                    relativeLoading.setVisibility(View.GONE);
                    loadFailRelative.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure is handled the same way as a non-200 HTTP reply: loading is
                // hidden and the failure panel is shown.
                relativeLoading.setVisibility(View.GONE);
                loadFailRelative.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // 页面销毁后不再处理请求的返回(此时webView已为null)
        if (call != null) call.cancel();
        if (webView != null) {
            // Loading a blank page and clearing history first stops the current content before the
            // view is detached from its parent and destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // Setting the field to null drops the reference to the destroyed view, and the null
            // check above then skips the teardown if this method runs again.
            webView = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows the detail page of one contract in a web view, loading the URL the server returns for the
 * id passed in the intent. onCreate reads the id before initView, which starts postData when the
 * network is up and otherwise shows the no-network panel. postData sends token, employee_id and id
 * as Base64-encoded JSON with its MD5. It checks the reply's MD5 against its decoded payload, then
 * by result code either loads the page, goes to login, or shows the empty or failure panel.
 * onDestroy cancels the request and dismantles the web view.
 */
package com.sollatix.jbxg.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DetailsOfTheContractActivity extends BaseActivity {
    private WebView webView;
    private RelativeLayout loadRelative;
    private RelativeLayout relativeLoading;//加载中页面
    private RelativeLayout noDataRelative;//数据为空页面
    private RelativeLayout noNetRelative;//连接错误页面
    private RelativeLayout loadFailRelative;//加载失败页面
    private Call<String> call;
    /**
     * Read once from the "id" intent extra in onCreate.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail_activity);
        // Read before initView because initView can start postData at once, and postData puts id
        // into the request.
        id = getIntent().getStringExtra("id");
        setTitleName("详情");
        setBtnBack();
        initView();
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning false lets every link in the page load inside this web view rather than being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
        relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
        noDataRelative = (RelativeLayout) findViewById(R.id.noDataRelative);
        noNetRelative = (RelativeLayout) findViewById(R.id.noNetRelative);
        loadFailRelative = (RelativeLayout) findViewById(R.id.loadFailRelative);

        // The container is shown first, then exactly one of the loader or the no-network panel.
        loadRelative.setVisibility(View.VISIBLE);
        if (NetIsOK(DetailsOfTheContractActivity.this)) {//有网
            relativeLoading.setVisibility(View.VISIBLE);
            postData();
        } else {//无网
            noNetRelative.setVisibility(View.VISIBLE);
        }
    }

    private void postData() {
        Map<String, String> map = new HashMap<>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        // id makes this request specific to one contract, so the payload is token, employee_id and
        // id.
        map.put("id", id);
        JSONObject jsonObject = new JSONObject(map);

        call = MyApplication.apiService.ContractDetail(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.errorBody() == null) {//请求成功
                    if (response.body() != null && response.code() == 200) {
                        relativeLoading.setVisibility(View.GONE);
                        Log.i("message-----", response.body());
                        BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                        Log.i("message-----", Base64Decoder.decode(baseBean.getOne()));
                        // The payload is parsed only if its MD5 equals the wrapper's second field;
                        // otherwise the failure panel is shown.
                        if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {//md5校验
                            NoticeDetaiBean nb = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), NoticeDetaiBean.class);
                            // Example: result 330 leaves the web view empty and opens
                            // LoginActivity, while 241 shows the empty panel.
                            if (nb.getResult() == 200) {
                                Log.i("message-----", nb.getInfo().getUrl());
                                webView.loadUrl(nb.getInfo().getUrl());
                                StrUtils.ifRefreshNoticeFragment = true;
                            } else if (nb.getResult() == 310 || nb.getResult() == 320 || nb.getResult() == 330 || nb.getResult() == 340) {//token错误
                                goToActivity(LoginActivity.class);
                            } else if (nb.getResult() == 241) {
                                noDataRelative.setVisibility(View.VISIBLE);
                            } else {
                                loadFailRelative.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The loader is already hidden here, since it is hidden as soon as a
                            // 200 body arrives.
                            loadFailRelative.setVisibility(View.VISIBLE);
                        }
                    } else {
                        relativeLoading.setVisibility(View.GONE);
                        loadFailRelative.setVisibility(View.VISIBLE);
                    }
                } else {
                    relativeLoading.setVisibility(View.GONE);
                    loadFailRelative.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                relativeLoading.setVisibility(View.GONE);
                loadFailRelative.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Cancel comes first so no reply reaches views after teardown; the web view is then blanked,
     * its history cleared, and it is detached from its parent and only then destroyed.
     */
    @Override
    protected void onDestroy() {
        // 页面销毁后不再处理请求的返回(此时webView已为null)
        if (call != null) call.cancel();
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}

/*
 * Shows the detail page of one notice, platform article or company notice inside a
 * JavaScript-bridge WebView. onCreate reads the id and type extras, then initView finds the views
 * and, when the network check passes, postData sends one signed request whose endpoint depends on
 * type. The reply's URL is loaded into the WebView, or the screen shows a no-data or fail panel or
 * moves to the login screen. initHandle lets the loaded page open attachments in FileShowActivity.
 * The in-flight call is kept in a field so onDestroy can cancel it before tearing the WebView
 * down.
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

public class NoticeDetailActivity extends BaseActivity {

    /**
     * Assigned in initView; the bridge handler and the response callbacks both act on it.
     */
    private BridgeWebView webView;
    /**
     * Container for the four status panels below; initView makes it visible before any of them is
     * shown.
     */
    private RelativeLayout loadRelative;
    private RelativeLayout relativeLoading;
    private RelativeLayout noDataRelative;
    private RelativeLayout noNetRelative;
    private RelativeLayout loadFailRelative;
    /**
     * The request from the latest postData call, kept so onDestroy can cancel it; stays null when
     * no request was sent or type matches none of the handled values.
     */
    private Call<String> call;

    /**
     * Server id of the item to show, sent as the id field of the request.
     */
    private String id;
    private String type;//0是通知公告，1是平台资讯,3是企业公告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_detail_activity);
        // Both extras must be read before initView, because initView may call postData, which
        // sends id and branches on type.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        setTitleName("详情");
        setBtnBack();
        initView();
        // Runs after initView because it registers on the webView field that initView assigns.
        initHandle();
    }

    /**
     * 控件初始化
     */
    @Override
    protected void initView() {
        webView = (BridgeWebView) findViewById(R.id.webView);
        // The server page and the bridge both need JavaScript; saving form passwords in the
        // WebView is turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        loadRelative = (RelativeLayout)findViewById(R.id.loadRelative);
        relativeLoading = (RelativeLayout)findViewById(R.id.relativeLoading);
        noDataRelative = (RelativeLayout)findViewById(R.id.noDataRelative);
        noNetRelative = (RelativeLayout)findViewById(R.id.noNetRelative);
        loadFailRelative = (RelativeLayout)findViewById(R.id.loadFailRelative);


        //判断网络
        loadRelative.setVisibility(View.VISIBLE);
        // Without network only the no-network panel is shown and no request is made.
        if (NetIsOK(NoticeDetailActivity.this)){
            relativeLoading.setVisibility(View.VISIBLE);
            postData();
        }else{
            noNetRelative.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 注册处理js的方法
     */
    public void initHandle(){
        // The page calls this handler with a JSON string holding url and name, for example
        // {"url":"a.pdf","name":"A"}, which opens FileShowActivity with extras urlString=a.pdf and
        // title=A. The CallBackFunction is never called, so the page gets no reply.
        webView.registerHandler("JSGetAttachUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("", "JSGetAttachUrl   " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    String title = jsonObject.getString("name");
                    Intent intent = new Intent(NoticeDetailActivity.this, FileShowActivity.class);
                    intent.putExtra("urlString",url);
                    intent.putExtra("title",title);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 访问数据
     */
    private void postData(){

        // Request body: token and employee_id of the signed-in user plus the item id, turned into
        // a JSON object.
        Map<String,String> map = new HashMap<>();
        map.put("token",getUserToken());
        map.put("employee_id",getUserId_2());
        map.put("id",id);
        JSONObject jsonObject = new JSONObject(map);


        if (type.equals("0")) {//通知公告
            // Each endpoint takes the same two arguments: the JSON text encoded with
            // Base64Encoder, and the PubMethod.getMD5 digest of the same unencoded text.
            call = MyApplication.apiService.noticeInfoDetail(Base64Encoder.encode(jsonObject.toString().getBytes()),
                    PubMethod.getMD5(jsonObject.toString()));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // All four checks must pass; any other HTTP result hides the spinner and shows
                    // the fail panel.
                    if(response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200){
                        relativeLoading.setVisibility(View.GONE);
                        Log.i("message-----",response.body());
                        BaseBean myBaseBean = gson.fromJson(response.body(), BaseBean.class);
                        Log.i("message-----",Base64Decoder.decode(myBaseBean.getOne()));
                        // The reply wraps the real payload: getOne is Base64 text and getTwo is
                        // the digest of its decoded form. The payload is parsed only when the
                        // digest recomputed here equals getTwo; otherwise the fail panel is shown.
                        if(myBaseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(myBaseBean.getOne())))){
                            NoticeDetaiBean infoBean = gson.fromJson(Base64Decoder.decode(myBaseBean.getOne()),
                                    NoticeDetaiBean.class);
                            // Result 200 loads the page URL from the payload; 310, 320, 330 and
                            // 340 send the user to LoginActivity; 241 shows the no-data panel; any
                            // other code shows the fail panel.
                            if(infoBean.getResult() == 200){
                                Log.i("message-----",infoBean.getInfo().getUrl());
                                webView.loadUrl(infoBean.getInfo().getUrl());
                                // Only the type 0 branch sets this shared flag, and only after a
                                // successful load.
                                StrUtils.ifRefreshNoticeFragment = true;
                            }else if(infoBean.getResult() == 310 ||
                                    infoBean.getResult() == 320 ||
                                    infoBean.getResult() == 330 ||
                                    infoBean.getResult() == 340){
                                goToActivity(LoginActivity.class);
                            }else if(infoBean.getResult() == 241){
                                noDataRelative.setVisibility(View.VISIBLE);
                            }else {
                                loadFailRelative.setVisibility(View.VISIBLE);
                            }
                        }else {
                            loadFailRelative.setVisibility(View.VISIBLE);
                        }
                    }else {
                        relativeLoading.setVisibility(View.GONE);
                        loadFailRelative.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Network errors and cancelled calls both end here, hiding the spinner and
                    // showing the fail panel.
                    relativeLoading.setVisibility(View.GONE);
                    loadFailRelative.setVisibility(View.VISIBLE);
                }
            });

        }else if(type.equals("1")){//平台资讯
            // Same request and reply handling as the type 0 branch, against a different endpoint
            // and without setting the refresh flag.
            call = MyApplication.apiService.articleInfo(Base64Encoder.encode(jsonObject.toString().getBytes()),
                    PubMethod.getMD5(jsonObject.toString()));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200){
                        relativeLoading.setVisibility(View.GONE);
                        Log.i("message-----",response.body());
                        BaseBean myBaseBean = gson.fromJson(response.body(), BaseBean.class);
                        Log.i("message-----",Base64Decoder.decode(myBaseBean.getOne()));
                        if(myBaseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(myBaseBean.getOne())))){
                            NoticeDetaiBean infoBean = gson.fromJson(Base64Decoder.decode(myBaseBean.getOne()),
                                    NoticeDetaiBean.class);
                            if(infoBean.getResult() == 200){
                                webView.loadUrl(infoBean.getInfo().getUrl());
                            }else if(infoBean.getResult() == 310 ||
                                    infoBean.getResult() == 320 ||
                                    infoBean.getResult() == 330 ||
                                    infoBean.getResult() == 340){
                                goToActivity(LoginActivity.class);
                            }else if(infoBean.getResult() == 241){
                                noDataRelative.setVisibility(View.VISIBLE);
                            }else {
                                loadFailRelative.setVisibility(View.VISIBLE);
                            }
                        }else {
                            loadFailRelative.setVisibility(View.VISIBLE);
                        }
                    }else {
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
        }else if(type.equals("3")){//企业公告
            // Same handling as the type 1 branch, against the company notice endpoint.
            call = MyApplication.apiService.noticeCompanyInfo(Base64Encoder.encode(jsonObject.toString().getBytes()),
                    PubMethod.getMD5(jsonObject.toString()));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200){
                        relativeLoading.setVisibility(View.GONE);
                        Log.i("message-----",response.body());
                        BaseBean myBaseBean = gson.fromJson(response.body(), BaseBean.class);
                        Log.i("message-----",Base64Decoder.decode(myBaseBean.getOne()));
                        if(myBaseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(myBaseBean.getOne())))){
                            NoticeDetaiBean infoBean = gson.fromJson(Base64Decoder.decode(myBaseBean.getOne()),
                                    NoticeDetaiBean.class);
                            if(infoBean.getResult() == 200){
                                webView.loadUrl(infoBean.getInfo().getUrl());
                            }else if(infoBean.getResult() == 310 ||
                                    infoBean.getResult() == 320 ||
                                    infoBean.getResult() == 330 ||
                                    infoBean.getResult() == 340){
                                goToActivity(LoginActivity.class);
                            }else if(infoBean.getResult() == 241){
                                noDataRelative.setVisibility(View.VISIBLE);
                            }else {
                                loadFailRelative.setVisibility(View.VISIBLE);
                            }
                        }else {
                            loadFailRelative.setVisibility(View.VISIBLE);
                        }
                    }else {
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
    }
    @Override
    protected void onDestroy() {
        // 页面销毁后不再处理请求的返回(此时webView已为null)
        if (call != null) call.cancel();
        if (webView != null) {
            // Blank content is loaded and the history cleared before the WebView is removed from
            // its parent; WebView.destroy expects the view to be detached from the window first.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //退出的时候清除WebView
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // Cleared so the Activity no longer holds the destroyed view.
            webView = null;
        }
        super.onDestroy();
    }
}

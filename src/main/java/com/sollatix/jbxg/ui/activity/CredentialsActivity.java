/*
 * Shows a server-chosen page in a JavaScript bridge web view and lets the user share a link whose
 * details come from a second request. onCreate runs initView, which starts both requests when the
 * network is up, then initHandle, which lets the page open SignDetailActivity. Both requests send
 * the token and employee_id as Base64-encoded JSON with its MD5. Each accepts a reply only if its
 * MD5 matches the decoded payload, then chooses between the loaded, empty, failure and login
 * outcomes by result code. The share fields filled by getShareUrlData feed showShare, and
 * onDestroy cancels the pending call and dismantles the web view.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.sollatix.jbxg.bean.ShareInfoBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CredentialsActivity extends BaseActivity {

    private BridgeWebView webView;

    /**
     * Container made visible in initView before any of the state panels below is chosen.
     */
    private RelativeLayout loadRelative;
    private RelativeLayout relativeLoading;//加载中页面
    private RelativeLayout noDataRelative;//数据为空页面
    private RelativeLayout noNetRelative;//连接错误页面
    private RelativeLayout loadFailRelative;//加载失败页面
    private RelativeLayout shareBtn;


    /**
     * Shared by both requests: each enqueue overwrites it, so after initView it holds postData's
     * call, which is the one onDestroy cancels.
     */
    private Call<String> call;
    /**
     * These four fields are filled only when getShareUrlData gets result 200; until then showShare
     * passes null for each of them.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareSummary;
    private String shareImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credentials_layout);
        setTitleName("诚信承诺");
        setBtnBack();

        // initView must run before initHandle, because the handler is registered on the webView
        // that initView looks up; in the other order webView would still be null.
        initView();
        initHandle();

    }

    @Override
    protected void initView() {
        shareBtn = (RelativeLayout) findViewById(R.id.shareBtn);
        shareBtn.setVisibility(View.VISIBLE);
        webView = (BridgeWebView) findViewById(R.id.webView);
        // Stops the web view from offering to store passwords typed into the loaded page.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setJavaScriptEnabled(true);
        loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
        relativeLoading = (RelativeLayout) findViewById(R.id.relativeLoading);
        noDataRelative = (RelativeLayout) findViewById(R.id.noDataRelative);
        noNetRelative = (RelativeLayout) findViewById(R.id.noNetRelative);
        loadFailRelative = (RelativeLayout) findViewById(R.id.loadFailRelative);

        loadRelative.setVisibility(View.VISIBLE);
        // Both requests share the one loading overlay, so the first reply that arrives with a 200
        // body hides it.
        if (NetIsOK(CredentialsActivity.this)) {//有网
            relativeLoading.setVisibility(View.VISIBLE);
            getShareUrlData();
            postData();
        } else {//无网
            noNetRelative.setVisibility(View.VISIBLE);
        }
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
    }

    public void initHandle() {
        // The page calls this with JSON such as {"url": ..., "name": ...}; a missing key throws
        // JSONException, which is only printed, so no screen opens.
        webView.registerHandler("JSJumpToNewPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("", "JSJumpToNewPage    " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    String name = jsonObject.getString("name");
                    // The name is passed as the title extra of the detail screen.
                    Intent intent = new Intent(CredentialsActivity.this, SignDetailActivity.class);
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
        // The payload JSON holds only token and employee_id; the same JSON string is
        // Base64-encoded as the first argument and hashed with MD5 as the second.
        Map<String, String> map = new HashMap<>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(map);

        call = MyApplication.apiService.credentials(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply counts as usable only if it is 2xx with no error body, and then only if
                // its body is present and its code is exactly 200; every other case hides the
                // loader and shows the failure panel.
                if (response.isSuccessful() && response.errorBody() == null) {//请求成功
                    if (response.body() != null && response.code() == 200) {
                        relativeLoading.setVisibility(View.GONE);
                        Log.i("message-----", response.body());
                        // In the wrapper, one carries the Base64 payload and two carries an MD5 of
                        // the decoded text; a mismatch shows the failure panel instead of parsing
                        // the payload.
                        BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                        Log.i("message-----", Base64Decoder.decode(baseBean.getOne()));
                        if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {//md5校验
                            NoticeDetaiBean nb = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), NoticeDetaiBean.class);
                            // Result 200 loads the returned URL, 310, 320, 330 and 340 send the
                            // user to login, 241 shows the empty panel, and any other code shows
                            // the failure panel. For example, a payload with result 241 leaves the
                            // web view blank and shows noDataRelative.
                            if (nb.getResult() == 200) {
                                Log.i("message-----", nb.getInfo().toString());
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


    private void getShareUrlData() {
        Map<String, String> map = new HashMap<>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(map);

        call = MyApplication.apiService.getShareUrl(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.errorBody() == null) {//请求成功
                    if (response.body() != null && response.code() == 200) {
                        // Hides the shared loader even though this request does not load the page,
                        // so the overlay can disappear before postData's URL arrives.
                        relativeLoading.setVisibility(View.GONE);
                        Log.i("message-----", response.body());
                        BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                        Log.i("message-----", Base64Decoder.decode(baseBean.getOne()));
                        if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {//md5校验
                            ShareInfoBean sb = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), ShareInfoBean.class);
                            if (sb.getResult() == 200) {
                                Log.i("message-----", sb.getInfo().toString());
                                // showShare uses this one URL for both the title link and the
                                // shared link.
                                shareUrl = sb.getInfo().getUrl();
                                shareTitle = sb.getInfo().getTitle();
                                shareSummary = sb.getInfo().getContent();
                                shareImg = sb.getInfo().getImages();
                                StrUtils.ifRefreshNoticeFragment = true;
                            } else if (sb.getResult() == 310 || sb.getResult() == 320 || sb.getResult() == 330 || sb.getResult() == 340) {//token错误
                                goToActivity(LoginActivity.class);
                            } else if (sb.getResult() == 241) {
                                noDataRelative.setVisibility(View.VISIBLE);
                            } else {
                                loadFailRelative.setVisibility(View.VISIBLE);
                            }
                        } else {
                            loadFailRelative.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Unlike postData, these two failure branches leave the loading overlay as
                        // it is.
                        loadFailRelative.setVisibility(View.VISIBLE);
                    }
                } else {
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
     * Cancelling first keeps a late reply from reaching callbacks that touch views. The web view
     * is then blanked, its history cleared, and it is detached from its parent before destroy; the
     * field is nulled so a repeated onDestroy skips this block.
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

    /**
     * Builds the one-key share dialog from the four fields getShareUrlData fills and opens it over
     * this activity.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(shareTitle);
        // 标题的网络链接
        oks.setTitleUrl(shareUrl);
        // 分享文本
        oks.setText(shareSummary);
        // 网络图片的url
        oks.setImageUrl(shareImg);
        // 分享链接
        oks.setUrl(shareUrl);
        // 启动分享GUI
        oks.show(this);
    }

}

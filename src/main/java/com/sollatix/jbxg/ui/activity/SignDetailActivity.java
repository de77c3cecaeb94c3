/*
 * Shows a web page in a BridgeWebView. onCreate reads the "url" and "title" extras from the
 * starting intent, sets the title bar and back button, then initView loads that url; PrivacyDialog
 * is one caller that passes both extras.
 */
package com.sollatix.jbxg.ui.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;

/**
 * 详情页：在网页中显示传入的 url，标题为传入的 title
 */
public class SignDetailActivity extends BaseActivity {

    private BridgeWebView webView;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_detail_activity);
        // Both extras are read before initView runs, because loadUrl needs url to be set already.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        setTitleName(title);
        setBtnBack();
        initView();
    }

    @Override
    protected void initView() {
        webView = (BridgeWebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        // 页面内的链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}

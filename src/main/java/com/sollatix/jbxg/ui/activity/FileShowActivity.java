package com.sollatix.jbxg.ui.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;

/**
 * 附件查看：在网页中显示传入的附件地址 urlString，标题为附件名 title
 */
public class FileShowActivity extends BaseActivity {

    private BridgeWebView webView;
    private String urlString;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_show_activity);
        urlString = getIntent().getStringExtra("urlString");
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
        // 附件内的链接在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(urlString);
    }
}

/*
 * Reuses SignDetailActivity as it is, copying the urlString extra into url on the same intent
 * before the parent's onCreate runs.
 */
package com.sollatix.jbxg.ui.activity;

import android.os.Bundle;

/**
 * 附件查看：在网页中显示传入的附件地址 urlString，标题为附件名 title
 */
public class FileShowActivity extends SignDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("urlString"));
        super.onCreate(savedInstanceState);
    }
}

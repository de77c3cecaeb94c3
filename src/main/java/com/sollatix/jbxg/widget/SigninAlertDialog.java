/*
 * Dialog that shows a caller-built layout, centered, with the given style.
 */
package com.sollatix.jbxg.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 签到提醒弹窗：显示传入的布局，宽高为传入的像素值(0 表示按内容大小)。
 */
public class SigninAlertDialog extends Dialog {

    public SigninAlertDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // A width or height of zero or below becomes WRAP_CONTENT; e.g. width 600 and height 0
        // give a 600px-wide window sized to its content's height.
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}

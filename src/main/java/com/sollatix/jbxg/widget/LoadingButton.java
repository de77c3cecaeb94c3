/*
 * Text button with a normal state and a loading state. startLoading disables it, shows the loading
 * text and fades the background. loadingSuccessful and loadingFailed both go through reset to
 * restore the saved text, full alpha and clicks; success then finds the hosting screen through the
 * context chain and calls its finishActivity.
 */
package com.sollatix.jbxg.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 加载按钮：点击后显示“加载中...”且不能再点，成功后回调所在页面的
 * LoadingFinishInterface.finishActivity()，失败后恢复原样可再次点击。
 * 按钮文字取布局的 android:text(没有时为“确定”)。
 */
public class LoadingButton extends TextView {

    /**
     * Text that reset restores: the layout text, or the default when that is empty, until
     * setBtnColor replaces it.
     */
    private String normalText;
    private int btnColor = Color.parseColor("#3F81FB");
    private boolean loading;
    private GradientDrawable background;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        normalText = TextUtils.isEmpty(getText()) ? "确定" : getText().toString();
        setText(normalText);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setMinHeight((int) (45 * density));
        background = new GradientDrawable();
        background.setCornerRadius(6 * density);
        background.setColor(btnColor);
        setBackground(background);
        setClickable(true);
    }

    /**
     * 设置按钮文字和颜色
     * @param text     文字
     * @param colorHex 颜色，如 "#3F81FB"
     */
    public void setBtnColor(String text, String colorHex) {
        normalText = text;
        btnColor = Color.parseColor(colorHex);
        background.setColor(btnColor);
        // While loading, only the saved text changes, so the new text appears when reset runs.
        if (!loading) {
            setText(normalText);
        }
    }

    /**
     * 开始加载：显示加载中，加载期间不能再点击
     */
    public void startLoading() {
        loading = true;
        setEnabled(false);
        setText("加载中...");
        // 加载中颜色变浅
        background.setAlpha(160);
    }

    /**
     * 加载成功：恢复按钮并通知所在页面(finishActivity)
     */
    public void loadingSuccessful() {
        // The button is restored at once, but the host is called in a later main-thread message,
        // after the code that called this method returns.
        reset();
        // 在当前回调结束后通知页面
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadingFinishInterface host = findHost();
                if (host != null) {
                    host.finishActivity();
                }
            }
        });
    }

    /**
     * 加载失败：恢复按钮，可再次点击
     */
    public void loadingFailed() {
        reset();
    }

    private void reset() {
        loading = false;
        setEnabled(true);
        setText(normalText);
        background.setAlpha(255);
    }

    /**
     * 所在页面：布局里的 Context 可能是包了一层的 ContextWrapper
     */
    private LoadingFinishInterface findHost() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until one implements the interface; a context that is
        // neither ends the search and null is returned, so no callback happens.
        while (context != null) {
            if (context instanceof LoadingFinishInterface) {
                return (LoadingFinishInterface) context;
            }
            if (!(context instanceof ContextWrapper)) {
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

package com.sollatix.jbxg.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollatix.jbxg.R;

/**
 * 提示框：像 Toast 一样显示一段短文字，到时自动消失。
 */
public class ToastDialog extends Dialog {

    public ToastDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Kept as a field of a screen (often created in a field initializer, before the activity is
     * attached), so the constructor only stores the context. Each builder shows one message at a
     * time: a new show replaces the message still on screen.
     */
    public static class Builder {
        private Context context;
        private ToastDialog dialog;
        private Handler handler = new Handler(Looper.getMainLooper());
        private Runnable dismissRunnable = new Runnable() {
            @Override
            public void run() {
                // The window of a destroyed screen is already gone with it.
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 显示提示文字
         * @param text   提示内容
         * @param millis 显示时长(毫秒)
         */
        public void show(String text, int millis) {
            // A destroyed screen has no window to show on.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            handler.removeCallbacks(dismissRunnable);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            View layout = LayoutInflater.from(context).inflate(R.layout.toast_dialog, null);
            TextView toastText = (TextView) layout.findViewById(R.id.toastText);
            toastText.setText(text);
            dialog = new ToastDialog(context, R.style.Dialog);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            // Like a toast: no dimming, and touches and keys still reach the screen below.
            Window window = dialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setGravity(Gravity.CENTER);
            dialog.show();
            handler.postDelayed(dismissRunnable, millis);
        }
    }
}

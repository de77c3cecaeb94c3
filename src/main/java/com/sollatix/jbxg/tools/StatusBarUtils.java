/*
 * Sets an activity's status bar either to white with dark icons or to the app theme color with
 * light icons, and does nothing below Android 5.0.
 */
package com.sollatix.jbxg.tools;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollatix.jbxg.R;

/**
 * 状态栏颜色
 */
public class StatusBarUtils {

    /**
     * @param isLight true: 白色状态栏、深色文字; false: 主题色状态栏、白色文字
     */
    public static void setColor(Activity activity, boolean isLight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the system-bar-background flag set, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (isLight) {
            window.setStatusBarColor(Color.WHITE);
        } else {
            window.setStatusBarColor(activity.getResources().getColor(R.color.appThemeColor));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // Only the light-status-bar bit is toggled, so the other visibility flags already on
            // the decor view stay as they are.
            int flags = decorView.getSystemUiVisibility();
            if (isLight) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}

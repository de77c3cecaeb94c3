/*
 * Converts between dp and px using the display density.
 */
package com.sollatix.jbxg.tools;

import android.content.Context;

/**
 * dp、px转换
 */
public class DensityUtils {

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 3 dp is 4.5,
        // plus 0.5 gives 5.0, cast to 5.
        return (int) (dpVal * scale + 0.5f);
    }

    /**
     * px转dp
     */
    public static float px2dp(Context context, float pxVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        return pxVal / scale;
    }
}

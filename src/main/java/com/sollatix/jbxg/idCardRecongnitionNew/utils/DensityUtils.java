/*
 * Converts dp to whole pixels, rounded to nearest: 24dp at density 2.0 gives 24*2+0.5 = 48.5,
 * truncated to 48.
 */
package com.sollatix.jbxg.idCardRecongnitionNew.utils;

import android.content.Context;

/**
 * dp转px
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }
}

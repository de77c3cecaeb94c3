/*
 * Returns the display's width and height in pixels as a Point, read from the DisplayMetrics of the
 * context's resources.
 */
package com.sollatix.jbxg.idCardRecongnitionNew.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DisplayUtil {

    /**
     * 获取屏幕宽高(px)
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}

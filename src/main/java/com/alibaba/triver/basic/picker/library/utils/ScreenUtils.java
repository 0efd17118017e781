/*
 * Static helpers that convert dp and sp to pixels and back and report screen size and density, all
 * read from the system display metrics captured once when the class loads.
 */
package com.alibaba.triver.basic.picker.library.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenUtils {
    static private DisplayMetrics displayMetrics;

    static {
        displayMetrics = Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static float getDensity() {
        return displayMetrics.density;
    }

    public static int dpToPx(int dps) {
        return dpToPx((float)dps);
    }

    /**
     * The cast truncates, so 3 dp at density 1.5 gives 4.5 and returns 4.
     */
    public static int dpToPx(float dps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps,
                displayMetrics);
    }

    public static int spToPx(float sps) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            sps,
            displayMetrics);
    }

    /**
     * Rounds to nearest, unlike dpToPx, which truncates; 100 px at density 3.0 gives 33.33 and
     * returns 33.
     */
    public static int pxToDp(int pxs) {
        float scale = getDensity();
        return Math.round(pxs / scale);
    }
}

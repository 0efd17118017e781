package com.alibaba.triver.kit.api.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Sets the colour of the status bar icons.
 */
public class StatusBarUtils {

    /**
     * dark true gives dark icons (for a light bar), false light icons.
     */
    public static void changeStyle(Activity activity, boolean dark) {
        // The light-status-bar flag needs API 23 (M); on older versions nothing is changed.
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Only this flag is cleared; the other system UI flags are kept.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}

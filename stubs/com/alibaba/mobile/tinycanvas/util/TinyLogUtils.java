// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: its log,
// written to android.util.Log.
package com.alibaba.mobile.tinycanvas.util;

import android.util.Log;

public class TinyLogUtils {

    private static final String TAG = "TinyCanvas";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String tag, Throwable t) {
        Log.w(TAG, tag, t);
    }
}

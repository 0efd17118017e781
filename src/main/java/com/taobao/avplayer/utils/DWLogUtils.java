package com.taobao.avplayer.utils;

import android.util.Log;

/**
 * The player's log lines, written to android.util.Log at their level.
 */
public class DWLogUtils {

    /**
     * Pass-throughs: the tag and message reach android.util.Log unchanged, at the same level.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

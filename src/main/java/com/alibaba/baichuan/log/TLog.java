/*
 * Forwards the SDK's log lines to Android logcat, with the module name as the tag and one method
 * per level; the warning and error variants can also log a throwable's stack trace.
 */
package com.alibaba.baichuan.log;

import android.util.Log;

/**
 * The SDK's log sink: lines go to logcat under the given module tag.
 */
public class TLog {

    public static void logd(String module, String msg) {
        // String.valueOf makes a null message print as the text null.
        Log.d(module, String.valueOf(msg));
    }

    public static void logi(String module, String msg) {
        Log.i(module, String.valueOf(msg));
    }

    public static void logw(String module, String msg) {
        Log.w(module, String.valueOf(msg));
    }

    public static void logw(String module, String msg, Throwable tr) {
        Log.w(module, String.valueOf(msg), tr);
    }

    public static void loge(String module, String msg) {
        Log.e(module, String.valueOf(msg));
    }

    public static void loge(String module, String msg, Throwable tr) {
        Log.e(module, String.valueOf(msg), tr);
    }
}

/*
 * Thin wrappers over android.util.Log at info, debug and error levels, of which only logInfo is
 * public. The Callback interface declares three no-argument notification methods.
 */
package com.taobao.alimama.bc.util;

import android.util.Log;

public final class Logger {
    private static Callback callback;

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    private static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    private static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public interface Callback {
        void onFirst();

        void onSecond();

        void onThird();
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the kernel logger, routed to the registered RVLogger.Proxy or to android.util.Log.
package com.alibaba.ariver.kernel.common.utils;

import android.util.Log;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.kernel.common.RVProxy;

public final class RVLogger {

    private static final String DEFAULT_TAG = "AriverKernel";

    /** Where the log lines go once a container registers it. */
    public interface Proxy extends Proxiable {
        void d(String tag, String msg);

        void e(String tag, String msg, Throwable tr);

        void debug(String tag, String msg);

        void w(String tag, String msg, Throwable tr);
    }

    private RVLogger() {
    }

    private static Proxy proxy() {
        return RVProxy.get(Proxy.class, true);
    }

    public static String makeLogTag(String tag) {
        return "AriverKernel:" + tag;
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        Proxy p = proxy();
        if (p != null) {
            p.d(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        Proxy p = proxy();
        if (p != null) {
            p.debug(tag, msg);
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg, null);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        w(tag, null, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Proxy p = proxy();
        if (p != null) {
            p.w(tag, msg, tr);
        } else {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String msg, Throwable tr) {
        e(DEFAULT_TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Proxy p = proxy();
        if (p != null) {
            p.e(tag, msg, tr);
        } else {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void printPerformanceLog(String name, String content) {
        d("AriverPerformance", name + ": " + content);
    }
}

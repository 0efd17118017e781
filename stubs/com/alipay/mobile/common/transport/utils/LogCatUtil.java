// Stand-in for the RPC client's transport log (com.alipay.mobile), not served: written to
// android.util.Log.
package com.alipay.mobile.common.transport.utils;

import android.util.Log;

public class LogCatUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

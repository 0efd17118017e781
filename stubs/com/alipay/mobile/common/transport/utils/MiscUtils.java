// Stand-in for the RPC client's transport helpers (com.alipay.mobile), not served.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class MiscUtils {

    /** Whether the app is a debuggable build. */
    public static boolean isDebugger(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

// Stand-in for the RPC client's transport environment (com.alipay.mobile), not served: the
// application context, once set.
package com.alipay.mobile.common.transport.utils;

import android.content.Context;

public class TransportEnvUtil {

    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

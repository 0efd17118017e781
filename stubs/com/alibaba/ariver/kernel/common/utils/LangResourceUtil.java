// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: localized strings of the host application.
package com.alibaba.ariver.kernel.common.utils;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;

public final class LangResourceUtil {
    private LangResourceUtil() {
    }

    /** The string resource in the application's language; "" when there is no application. */
    public static String getString(int resId) {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        return context == null ? "" : context.getString(resId);
    }
}

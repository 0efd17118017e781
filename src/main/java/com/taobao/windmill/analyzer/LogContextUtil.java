/*
 * Returns the app version when the given context implements AppInfoProvider, and null for any
 * other context, including null.
 */
package com.taobao.windmill.analyzer;

import android.content.Context;

import com.taobao.windmill.global.AppInfoProvider;

public class LogContextUtil {
    public static String getContextInfo(Context context) {
        String logContextInfo = null;
        if (context instanceof AppInfoProvider) {
            logContextInfo = ((AppInfoProvider)context).getAppVersion();
        }
        return logContextInfo;
    }

}

/*
 * Commits tracking events to TBS under namespace munionBC with event id 12901. The extra arguments
 * are an sdkversion=1.0.0 entry plus the comma-joined parameters. trackEvent leaves both
 * positional arguments empty, while trackEventWithExtras passes them through.
 */
package com.taobao.alimama.bc.util;

import android.text.TextUtils;

import com.taobao.statistic.TBS;

public final class UtLogger {
    private static final String EVENT_NAMESPACE = "munionBC";

    private static String joinParams(String... params) {
        // A null or empty array gives "".
        if (params == null || params.length <= 0) {
            return "";
        }
        return TextUtils.join(",", params);
    }

    private static void trackEventWithExtras(String invokePosition, String firstArg, String secondArg, String paramsJsonStr) {
        String[] extrarg = {String.format("sdkversion=%s", "1.0.0"), paramsJsonStr};
        TBS.Ext.commitEvent(EVENT_NAMESPACE, 12901, invokePosition, firstArg, secondArg, extrarg);
    }

    public static void trackEvent(String invokePosition, String... params) {
        // With no parameters this is an empty string; ("a=1", "b=2") gives "a=1,b=2".
        String paramsJsonStr = params.length > 0 ? TextUtils.join(",", params) : "";
        String[] extrarg = {String.format("sdkversion=%s", "1.0.0"), paramsJsonStr};
        TBS.Ext.commitEvent(EVENT_NAMESPACE, 12901, invokePosition, "", "", extrarg);
    }
}

/*
 * Keeps a process-wide list of JS API names that count as whitelisted, and a switch can withdraw
 * remoteLog from it.
 */
package com.alibaba.triver.permission;

import android.text.TextUtils;

import com.alibaba.triver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class JsApiWhiteList {
    private static List<String> whiteList = new ArrayList<String>();

    static {
        whiteList.add("sendMtop");
        whiteList.add("remoteLog");
        whiteList.add("tyroRequest");
        whiteList.add("showRemoteDebugPanel");
        whiteList.add("showRemoteDebugMask");
        whiteList.add("needShowAuthSettingEntry");
        whiteList.add("reportCicadaStatus");
        whiteList.add("getPrefetchData");
    }

    public static boolean isInWhiteList(String apiName) {

        // The removal is permanent for the process. Once the switch is on and remoteLog is
        // queried, it stays out of the list even if the switch later turns off.
        if (TextUtils.equals(apiName, "remoteLog") && whiteList.contains("remoteLog") && CommonUtils.closeRemoteLogWhite()) {
            whiteList.remove("remoteLog");
        }

        return whiteList.contains(apiName);
    }

}

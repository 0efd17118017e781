/*
 * Sends tracking hits through UTAnalytics' default tracker. One trackEvent call can send two hits,
 * an expose hit and a control hit, and trackCustom always reports under Page_DWVideo.
 */
package com.taobao.avplayer;

import android.text.TextUtils;

import com.taobao.statistic.CT;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

public class UTAnalyticsAdapter implements TrackingSink {
    @Override
    public void trackEvent(String pageName, String eventType, String eventName,
                           Map<String, String> extendParams,
                           Map<String, String> defalutParams) {
        if ("expose".equals(eventType)) {
            // No return follows, so an expose event with page, type, name and extra params all
            // non-null is also sent as a control hit below.
            sendExposeEvent(pageName, extendParams, defalutParams);
        }
        if (pageName != null && eventType != null && eventName != null && extendParams != null) {
            Map<String, String> map = new HashMap<>();
            if (defalutParams != null) {
                // Defaults go in first so extra params win on duplicate keys; e.g. if both hold
                // key k, extendParams' value is kept.
                map.putAll(defalutParams);
            }
            map.putAll(extendParams);
            UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_" + pageName, CT.valueOf(eventType) + "-" + eventName);
            builder.setProperties(map);
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        }
    }

    @Override
    public void trackCustom(String pageName, String eventName, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        // pageName and eventName are not passed on; the hit carries eventId, the three args and
        // the map.
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(
            "Page_DWVideo", eventId, arg1, arg2, arg3, args);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    public void sendExposeEvent(String pageName, Map<String, String> extendParams, Map<String, String> defalutParams) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        if (extendParams != null) {
            map.putAll(extendParams);
        }
        if (defalutParams != null) {
            // Defaults are added last here, so they override extra params on duplicate keys, the
            // reverse of trackEvent.
            map.putAll(defalutParams);
        }
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(pageName);
        builder.setEventPage(pageName);
        builder.setProperties(map);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }
}

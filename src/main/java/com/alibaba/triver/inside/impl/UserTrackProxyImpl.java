/*
 * Thin wrapper over the UTAnalytics default tracker and UTDevice. It sends control hits under the
 * fixed page name Page_MiniApp, attaches exposure tags to views, and returns the device utdid for
 * a context. Unlike the monitor proxy's controlHit, it catches nothing, so exceptions propagate to
 * the caller.
 */
package com.alibaba.triver.inside.impl;

import android.content.Context;
import android.view.View;

import com.alibaba.triver.kit.api.proxy.IUserTrackProxy;
import com.ut.device.UTDevice;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UserTrackProxyImpl implements IUserTrackProxy {

    @Override
    public void controlHit(String eventId, Map<String, String> properties) {
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_MiniApp", eventId);
        builder.setProperties(properties);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void setExposureTag(View view, String eventName, String pageSPM, Map<String, String> dataMap) {
        UTAnalytics.getInstance().getDefaultTracker().setExposureTag(view, eventName, pageSPM, dataMap);
    }

    @Override
    public String getUtdid(Context context) {
        return UTDevice.getUtdid(context);
    }
}

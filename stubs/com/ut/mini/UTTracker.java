// Stand-in for the user-tracking SDK (com.ut.mini), not served: hits and page changes are written to android.util.Log.
package com.ut.mini;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class UTTracker {

    static final String TAG = "UTTracker";

    private final Map<Object, Map<String, String>> pageProperties = new WeakHashMap<>();
    private Map<String, String> nextPageProperties;

    public void send(Map<String, String> hit) {
        Log.i(TAG, "send " + hit);
    }

    public void skipPage(Object page) {
        Log.d(TAG, "skipPage " + page);
    }

    public void pageAppearDonotSkip(Object page) {
        synchronized (this) {
            if (nextPageProperties != null) {
                properties(page).putAll(nextPageProperties);
                nextPageProperties = null;
            }
        }
        Log.d(TAG, "pageAppear " + page);
    }

    public void pageDisAppear(Object page) {
        Log.d(TAG, "pageDisAppear " + page + " " + properties(page));
    }

    public synchronized void updatePageProperties(Object page, Map<String, String> properties) {
        if (properties != null) {
            properties(page).putAll(properties);
        }
    }

    public synchronized void updateNextPageProperties(Map<String, String> properties) {
        nextPageProperties = properties == null ? null : new HashMap<>(properties);
    }

    public void updatePageName(Object page, String pageName) {
        updatePageProperties(page, single("pageName", pageName));
    }

    public void updatePageUrl(Object page, Uri url) {
        updatePageProperties(page, single("url", url == null ? null : url.toString()));
    }

    public void updatePageUtparam(Object page, String utparam) {
        updatePageProperties(page, single("utparam-cnt", utparam));
    }

    public void updateNextPageUtparam(String utparam) {
        updateNextPageProperties(single("utparam-url", utparam));
    }

    public void updatePageStatus(Object page, UTPageStatus status) {
        Log.d(TAG, "updatePageStatus " + page + " " + status);
    }

    /** The spm the page was given through its properties ("spm-url"), or null. */
    public synchronized String getPageSpmUrl(Object page) {
        Map<String, String> properties = pageProperties.get(page);
        return properties == null ? null : properties.get("spm-url");
    }

    /**
     * The view is ignored and no exposure is tracked, since the tag is only logged, whereas the
     * tracking SDK watches the tagged view for its exposure.
     */
    public void setExposureTag(View view, String eventName, String pageSPM, Map<String, String> dataMap) {
        Log.d(TAG, "setExposureTag " + eventName + " " + pageSPM + " " + dataMap);
    }

    private synchronized Map<String, String> properties(Object page) {
        Map<String, String> properties = pageProperties.get(page);
        if (properties == null) {
            properties = new HashMap<>();
            pageProperties.put(page, properties);
        }
        return properties;
    }

    private static Map<String, String> single(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}

/*
 * Analytics sink: trackEvent sends a named event with extra and default property maps, and
 * trackCustom sends a numbered custom event.
 */
package com.taobao.avplayer;

import java.util.Map;

public interface TrackingSink {
    public void trackEvent(String pageName, String eventType, String eventName, Map<String, String> extendParams, Map<String, String> defaultParams);
    public void trackCustom(String pageName, String eventName, int type, String arg1, String arg2, String arg3, Map<String, String> args);
}

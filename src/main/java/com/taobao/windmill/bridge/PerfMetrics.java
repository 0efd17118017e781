/*
 * Collects one run's timing and counter values into a single concurrent map keyed by the string
 * constants below, plus a list of frame times for averaging. Construction fixes a base uptime.
 * markTime records each event as milliseconds elapsed since that base, while the setters store
 * caller-supplied values unchanged, so the map mixes relative offsets, absolute times and plain
 * counts. Descriptive fields such as app id and page URL are held apart, and toJsonString
 * serializes only the map with fastjson.
 */
package com.taobao.windmill.bridge;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Performance metrics collector for WML bridge.
 *
 * <p>Tracks start/end timestamps, frame durations for FPS calculation,
 * and exports metrics as JSON.
 */
public class PerfMetrics {
    /**
     * This class itself writes only initTimeCurrent, initTime, pageLoaded, interactable, avgFPS,
     * oversizeImg and maxDOMDeep; any other key enters the map only through markTime or the map
     * returned by getTimestamps.
     */
    public static final String WML_ID_KEY = "wmlId";
    public static final String WML_TEMPLATE_ID_KEY = "wmlTemplateId";
    public static final String WML_VERSION_KEY = "wmlVersion";
    public static final String URL_KEY = "url";
    public static final String STATUS_KEY = "status";
    public static final String ERROR_MSG_KEY = "errorMsg";
    public static final String UP_STREAM_KEY = "upStream";
    public static final String DOWN_STREAM_KEY = "downStream";
    public static final String AVG_FPS_KEY = "avgFPS";
    public static final String MESSAGE_COST_KEY = "messageCost";
    public static final String OVERSIZE_IMG_KEY = "oversizeImg";
    public static final String STORAGE_KEY = "storage";
    public static final String RENDERER_KEY = "renderer";
    public static final String WML_LAUNCH_ID_KEY = "wmlLaunchId";
    public static final String WML_PAGE_ID_KEY = "wmlPageId";
    public static final String INTERACTABLE_KEY = "interactable";

    public static final String INIT_TIME_CURRENT_KEY = "initTimeCurrent";
    public static final String PAGE_FILE_LOADED_FROM_FILE_KEY = "pageFileLoadedFromFile";
    public static final String PAGE_FILE_LOADED_LAUNCH_READY_KEY = "pageFileLoadedLaunchReady";
    public static final String UCT2_KEY = "uct2";

    public static final String PAGE_START_KEY = "pageStart";
    public static final String PAGE_CLOSED_KEY = "pageClosed";
    public static final String INIT_TIME_KEY = "initTime";
    public static final String LAUNCH_START_KEY = "launchStart";
    public static final String RUNTIME_READY_KEY = "runtimeReady";
    public static final String WORKER_LOADED_KEY = "workerLoaded";
    public static final String WORKER_COMPLETE_KEY = "workerComplete";
    public static final String WORKER_READY_KEY = "workerReady";
    public static final String STORAGE_LOADING_KEY = "storageLoading";
    public static final String STORAGE_LOADED_KEY = "storageLoaded";
    public static final String APP_LOADED_KEY = "appLoaded";
    public static final String APP_JS_LOADED_KEY = "appJSLoaded";
    public static final String APP_ACTIVATED_KEY = "appActivated";
    public static final String APP_ACTIVATING_KEY = "appActivating";
    public static final String APP_LAUNCH_TIME_KEY = "appLaunchTime";
    public static final String PAGE_FILE_LOADED_KEY = "pageFileLoaded";
    public static final String CREATE_PAGE_START_KEY = "createPageStart";
    public static final String CREATE_PAGE_END_KEY = "createPageEnd";
    public static final String PAGE_SHOWN_KEY = "pageShown";
    public static final String CREATE_VIEW_START_KEY = "createViewStart";
    public static final String CREATE_VIEW_END_KEY = "createViewEnd";
    public static final String DOM_LOADING_KEY = "domLoading";
    public static final String DOM_LOADED_KEY = "domLoaded";
    public static final String MAX_DOM_DEEP_KEY = "maxDOMDeep";
    public static final String PAGE_LOADED_KEY = "pageLoaded";
    public static final String ALL_FINISHED_KEY = "allFinished";

    private String appId;
    private String templateVersion;
    private String pageUrl;
    private String pageId;
    private String appVersion;
    private String envName;

    /**
     * A ConcurrentHashMap rejects null keys and values, so markTime drops empty keys; the setters
     * take primitive longs, whose boxed values are never null.
     */
    private Map<String, Long> timestamps = new ConcurrentHashMap<>();
    private List<Long> frameDurations = new ArrayList<>();

    /**
     * This is the base for every markTime offset.
     */
    private long startUptime = 0L;
    /**
     * Only the no-argument constructor fills this; the uptime constructor leaves it 0.
     */
    private long startWallTime = 0L;

    /**
     * Takes the uptime base and the wall time back to back, and also stores the wall time under
     * initTimeCurrent as an absolute epoch value rather than an offset.
     */
    public PerfMetrics() {
        startUptime = SystemClock.uptimeMillis();
        startWallTime = System.currentTimeMillis();
        this.timestamps.put(INIT_TIME_CURRENT_KEY, System.currentTimeMillis());
    }

    /**
     * Uses a base supplied by the caller and writes no initTimeCurrent entry.
     */
    public PerfMetrics(long uptime) {
        this.startUptime = uptime;
        this.startWallTime = 0L;
    }

    /**
     * Replaces the base for later markTime calls only, so offsets already in the map keep the old
     * base; the raw uptime is also stored under initTime as given, not as an offset.
     */
    public void setStartUptime(long uptime) {
        this.startUptime = uptime;
        this.timestamps.put(INIT_TIME_KEY, uptime);
    }

    public long getStartUptime() {
        return this.startUptime;
    }

    public long getStartWallTime() {
        return this.startWallTime;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTemplateVersion(String version) {
        this.templateVersion = version;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEnvName(String envName) {
        this.envName = envName;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getPageId() {
        return this.pageId;
    }

    public String getTemplateVersion() {
        return this.templateVersion;
    }

    public String getPageUrl() {
        return this.pageUrl;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getEnvName() {
        return this.envName;
    }

    public void markTime(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        long current = SystemClock.uptimeMillis();
        // Skips the mark when the clock is not past the base, so no zero or negative offset is
        // stored; a mark in the same millisecond as the base is dropped.
        if (current <= 0 || current <= this.startUptime) {
            return;
        }
        // Stores elapsed time: with base 1000 and current uptime 1450 the key maps to 450. Marking
        // the same key again overwrites it.
        this.timestamps.put(key, current - this.startUptime);
    }

    /**
     * Stored exactly as passed, unlike markTime, so the caller decides whether it is an offset
     * from the base.
     */
    public void setPageLoadedTime(long time) {
        this.timestamps.put(PAGE_LOADED_KEY, time);
    }

    public void setInteractableTime(long time) {
        this.timestamps.put(INTERACTABLE_KEY, time);
    }

    /**
     * Returns the live map, so changes made through it show up in later reads and in toJsonString.
     */
    public Map<String, Long> getTimestamps() {
        return this.timestamps;
    }

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    public long getTimeValue(String key) {
        if (this.timestamps.containsKey(key) && this.timestamps.get(key) != null) {
            return this.timestamps.get(key);
        }
        return 0L;
    }

    /**
     * Stores frameTime minus duration, not duration itself: addFrameDuration(4, 20) adds 16.
     */
    public synchronized void addFrameDuration(long duration, long frameTime) {
        this.frameDurations.add(frameTime - duration);
    }

    public long getAverageFrameTime() {
        long avg = 0L;
        if (this.frameDurations == null || this.frameDurations.size() == 0) {
            return avg;
        }
        long sum = 0L;
        for (Long d : frameDurations) {
            sum += d;
        }
        // Integer division truncates: entries 16 and 17 give 33 / 2 = 16.
        avg = sum / this.frameDurations.size();
        return avg;
    }

    public void setAvgFps(long fps) {
        this.timestamps.put(AVG_FPS_KEY, fps);
    }

    public void setOversizeImgCount(long count) {
        this.timestamps.put(OVERSIZE_IMG_KEY, count);
    }

    public void setMaxDomDeep(long deep) {
        this.timestamps.put(MAX_DOM_DEEP_KEY, deep);
    }

    /**
     * Any serialization exception is swallowed, and the method returns the value it started with.
     */
    public String toJsonString() {
        String result = "";
        try {
            result = JSON.toJSONString(this.timestamps);
        } catch (Exception e) {}
        return result;
    }
}

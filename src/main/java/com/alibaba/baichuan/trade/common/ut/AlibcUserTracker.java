/*
 * Records tracking events by formatting each one into a single text line and writing it to logcat
 * under one tag. The events are alarms, counters, stats, custom hits and an init hit. turnOnDebug
 * and turnOffDebug switch these lines between debug and verbose level, and init always reports
 * result 0.
 */
package com.alibaba.baichuan.trade.common.ut;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * The SDK's user tracking: alarms, counters, stats and custom hits, written to the log.
 */
public class AlibcUserTracker {

    private static final String TAG = "AlibcUserTracker";
    private static final AlibcUserTracker INSTANCE = new AlibcUserTracker();

    /**
     * Volatile so that a switch made on one thread takes effect for events logged on other
     * threads.
     */
    private volatile boolean debug;

    public static class AlibcUserTrackerResult {
        public int result;
    }

    public static AlibcUserTracker getInstance() {
        return INSTANCE;
    }

    public AlibcUserTrackerResult init() {
        return new AlibcUserTrackerResult();
    }

    public void turnOnDebug() {
        debug = true;
    }

    public void turnOffDebug() {
        debug = false;
    }

    // Every key point and normal point is recorded.
    public boolean keyPointHit() {
        return true;
    }

    public boolean normalPointHit() {
        return true;
    }

    public void trackAlarm(boolean success, String point, String errorCode, String errorMsg, JSONObject args) {
        // Null values and null args appear in the line as the text null.
        log("alarm " + point + " success=" + success + " code=" + errorCode + " msg=" + errorMsg + " " + args);
    }

    public void trackCounter(String point, int value, JSONObject args) {
        log("counter " + point + " +" + value + " " + args);
    }

    public void trackStat(String point, JSONObject dimensions, JSONObject measures) {
        log("stat " + point + " " + dimensions + " " + measures);
    }

    public void sendCustomHit(String eventName, String label, Map<String, String> properties) {
        log("hit " + eventName + " " + label + " " + properties);
    }

    public void sendInitHit4DAU(String type, String version) {
        log("init hit " + type + " " + version);
    }

    private void log(String line) {
        // With debug off the same lines are still written, at verbose level.
        if (debug) {
            Log.d(TAG, line);
        } else {
            Log.v(TAG, line);
        }
    }
}

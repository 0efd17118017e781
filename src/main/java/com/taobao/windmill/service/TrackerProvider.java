/*
 * Contract for getting a named tracker, which takes start and finish calls, named marks, numeric
 * and object values and extras, and commits them, optionally with a final mark and extras.
 */
package com.taobao.windmill.service;

import java.util.Map;

/**
 * Trcker 提供者
 */
public interface TrackerProvider {
    interface Tracker {

        void finish();

        void start();

        void mark(String markName);

        void putAll(String markName, Map<String, Object> m);

        void putValue(String key, Object value);

        void putDouble(String attribute, double value);

        void putLong(String attribute, long value);

        void setExtra(String extraKey, Object object);

        void setExtras(String markName, Map<String, Object> extras);

        void commit();

        void commitWith(String markName, Map<String, Object> extras);
    }

    Tracker getTracker(String projectName);

}

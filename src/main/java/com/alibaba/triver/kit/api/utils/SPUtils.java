/*
 * Every read and write goes through sp(), which calls initIfNeed on each use; the first successful
 * call opens the private preferences file and caches the handle in a static field for all later
 * calls. Writes use apply(), which updates memory at once and saves to disk in the background, so
 * a read right after a write already sees the new value.
 */
package com.alibaba.triver.kit.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

/**
 * The container's own key/value settings, kept in one SharedPreferences file of the application.
 * Reads give the default and writes are dropped while no application context is known.
 */
public class SPUtils {

    private static final String TAG = "SPUtils";

    private static final String SP_NAME = "triver_kit_sp";

    /**
     * Volatile, so the double-checked locking in initIfNeed hands other threads a fully built
     * handle; it stays null until an application context exists, so each later call tries again.
     */
    private static volatile SharedPreferences sp;

    public static void initIfNeed() {
        // Fast path: once set, no lock is taken.
        if (sp != null) {
            return;
        }
        synchronized (SPUtils.class) {
            // Second check under the lock, so when two threads both saw null only the first one
            // opens the file.
            if (sp != null) {
                return;
            }
            try {
                Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
                if (context != null) {
                    sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                }
            } catch (Throwable t) {
                // On failure sp stays null and the next call tries again.
                RVLogger.e(TAG, "init error", t);
            }
        }
    }

    private static SharedPreferences sp() {
        initIfNeed();
        return sp;
    }

    public static String readString(String key, String defaultValue) {
        SharedPreferences preferences = sp();
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    public static void writeString(String key, String value) {
        SharedPreferences preferences = sp();
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static long readLong(String key, long defaultValue) {
        SharedPreferences preferences = sp();
        return preferences == null ? defaultValue : preferences.getLong(key, defaultValue);
    }

    public static void writeLong(String key, long value) {
        SharedPreferences preferences = sp();
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public static boolean readBoolean(String key, boolean defaultValue) {
        SharedPreferences preferences = sp();
        return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    public static void writeBoolean(String key, boolean value) {
        SharedPreferences preferences = sp();
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}

// Stand-in for the app-monitoring SDK (com.alibaba.mtl.appmonitor), not served: registrations are kept, commits are written to android.util.Log.
package com.alibaba.mtl.appmonitor;

import android.util.Log;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMonitor {

    private static final String TAG = "AppMonitor";
    private static final Map<String, Object[]> REGISTERED = new ConcurrentHashMap<>();

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        register(module, monitorPoint, measures, dimensions, false);
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions, boolean isCommitDetail) {
        REGISTERED.put(module + "/" + monitorPoint, new Object[]{measures, dimensions});
    }

    public static boolean isRegistered(String module, String monitorPoint) {
        return REGISTERED.containsKey(module + "/" + monitorPoint);
    }

    public static class Stat {
        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions, MeasureValueSet measures) {
            Log.i(TAG, "stat " + module + "/" + monitorPoint + " " + dimensions + " " + measures);
        }
    }

    public static class Alarm {
        public static void commitSuccess(String module, String monitorPoint, String arg) {
            Log.i(TAG, "alarm success " + module + "/" + monitorPoint + " " + arg);
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode, String errorMsg) {
            Log.i(TAG, "alarm fail " + module + "/" + monitorPoint + " " + arg + " " + errorCode + " " + errorMsg);
        }
    }

    public static class Counter {
        public static void commit(String module, String monitorPoint, String arg, double value) {
            Log.i(TAG, "counter " + module + "/" + monitorPoint + " " + arg + " " + value);
        }
    }
}

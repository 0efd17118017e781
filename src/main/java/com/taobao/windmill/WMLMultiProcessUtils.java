/*
 * Provides static process and device helpers. getPhoneClassOrdinal buckets a device level, set
 * from outside, into phone-class ordinals. The process checks find this process's entry in
 * ActivityManager's running-process list by pid. resolveServiceValue reads integer config through
 * whatever ConfigService is registered in ServiceManager.
 */
package com.taobao.windmill;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.windmill.global.GlobalContextHolder;
import com.taobao.windmill.service.ConfigService;

import java.util.List;

public class WMLMultiProcessUtils {
    private static final String TAG = "WMLMultiProcessUtils";
    /**
     * A process counts as a sub-process when its name ends with one of these suffixes.
     */
    static final String[] MULTI_PROCESS_SUFFIXES = new String[]{":wml1", ":wml2", ":wml3", ":wml4", ":wml5"};
    /**
     * Stays -1 until setDeviceLevel is called, and -1 maps to the UNKNOWN class.
     */
    private static int deviceLevel = -1;

    public static void setDeviceLevel(int level) {
        deviceLevel = level;
    }

    public static final String TAOBAO_PACKAGE = "com.taobao.taobao";
    public static final String KEY_PHONE_CLASS = "PhoneClass";
    public static final String KEY_IN_SUB_PROCESS = "InSubProcess";

    /**
     * getPhoneClassOrdinal returns these ordinals as strings, so reordering the constants changes
     * the values it reports.
     */
    enum PhoneClass {
        UNKNOWN,
        A,
        B,
        C,
        D,
        E
    }

    /**
     * Thresholds are checked from the highest down. Example: level 85 fails the check for 90,
     * passes the check for 80, and returns B's ordinal, "2". Levels of 0 or below return "0".
     */
    public static String getPhoneClassOrdinal() {
        if (deviceLevel >= 90) {
            return String.valueOf(PhoneClass.A.ordinal());
        } else if (deviceLevel >= 80) {
            return String.valueOf(PhoneClass.B.ordinal());
        } else if (deviceLevel >= 70) {
            return String.valueOf(PhoneClass.C.ordinal());
        } else if (deviceLevel >= 60) {
            return String.valueOf(PhoneClass.D.ordinal());
        } else if (deviceLevel > 0) {
            return String.valueOf(PhoneClass.E.ordinal());
        } else {
            return String.valueOf(PhoneClass.UNKNOWN.ordinal());
        }
    }

    /**
     * Returns false when there is no context, the list is null, an exception is caught, or this
     * process's name is empty or matches none of the suffixes.
     */
    public static boolean isInMultiProcess() {
        if(GlobalContextHolder.getContext() == null){
            return false;
        }
        try {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = ((ActivityManager) GlobalContextHolder.getContext().
                    getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

            if (runningAppProcessInfoList == null) {
                return false;
            }

            String pName;
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList) {
                // Only the entry whose pid equals this process's pid is examined.
                if (info.pid == android.os.Process.myPid() && !TextUtils.isEmpty(info.processName)) {
                    pName = info.processName;
                    for (String suffix : MULTI_PROCESS_SUFFIXES) {
                        if (pName.endsWith(suffix)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "IsInMultiProcess exception:", e);
        }
        return false;
    }

    /**
     * Returns an empty string when there is no context, no list, no entry with this pid, or an
     * exception; otherwise it returns the matched entry's name as it is.
     */
    public static String getCurrentProcessName(){
        if(GlobalContextHolder.getContext() == null){
            return "";
        }
        try {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = ((ActivityManager) GlobalContextHolder.getContext().
                    getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

            if (runningAppProcessInfoList == null) {
                return "";
            }

            for (ActivityManager.RunningAppProcessInfo info : runningAppProcessInfoList) {
                if (info.pid == android.os.Process.myPid()) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "IsInMultiProcess exception:", e);
        }
        return "";
    }

    public static int resolveServiceValue(String key) {
        // A ConfigService must be registered before this call, because getService returns null for
        // an unregistered key.
        return ServiceManager.getService(ConfigService.class).getIntConfig(key);
    }
}

/*
 * Reads memory figures: the PSS of a process found by pid or by name through ActivityManager, and
 * the device total from /proc/meminfo. Each method catches exceptions and returns 0 when the
 * lookup fails instead of throwing.
 */
package com.alibaba.triver.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class PerformanceUtils {
       private static final String TAG = "PerformanceUtils";

    /**
     * 获取对应pid进程的内存占用（MB）
     */
    public static float getProcessMemoryMb(int pid, Context context) {
        float memory = 0;
        try {
            // pid 0 is what getProcessPid returns when nothing is found, so it short-circuits to 0
            // MB.
            if (pid == 0) {
                return memory;
            }
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
            if (memInfo.length > 0) {
                int totalPss = memInfo[0].getTotalPss();
                if (totalPss >= 0) {
                    // getTotalPss is in kB, so 204800 kB gives 200.0 MB.
                    memory = totalPss / 1024f;
                }
            }
        } catch (Exception e) {
            TaoLog.e(TAG, "getMemoryData fail: " + e.toString());
        }
        return memory;
    }

    public static int getProcessPid(String processName, Context context) {
        int currentProcessPid = 0;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps == null) {
                return currentProcessPid;
            }

            for (ActivityManager.RunningAppProcessInfo info : runningApps) {
                // The first running process whose name matches exactly wins; no match, or a null
                // process list, leaves 0.
                if (!TextUtils.isEmpty(info.processName) && info.processName.equals(processName)) {
                    currentProcessPid = info.pid;
                    break;
                }
            }
        } catch (Exception e) {
            RVLogger.e(TAG, "IsInMultiProcess exception:", e);
        }
        return currentProcessPid;
    }

    /**
     * 获取本进程内存占用（MB）
     */
    public static float getCurrentProcessMemoryMb(Context context){
        int pid = android.os.Process.myPid();
        return getProcessMemoryMb(pid, context);
    }

    /**
     * 获取设备总内存（MB，按GB向上取整）
     */
    public static long getDeviceTotalMemory() {
        int totalMemoryInMB = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String memFirstLine = bufferedReader.readLine();
            // The first line of /proc/meminfo reads "MemTotal: <n> kB", so the second
            // whitespace-separated token is the total in kB.
            String[] partsNew = memFirstLine.split("\\s+");
            // 向上取整到完整的GB
            totalMemoryInMB = (int) Math.ceil(Double.valueOf(partsNew[1]) / 1024 / 1024) * 1024;
            bufferedReader.close();
        } catch (Exception e) {
            TaoLog.e(TAG, "getDeviceTotalMemory fail: " + e.toString());
        }
        return totalMemoryInMB;
    }
}

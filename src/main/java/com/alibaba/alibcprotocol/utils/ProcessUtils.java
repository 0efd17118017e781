/*
 * Reports whether the current Android process has a name containing ":wml", by finding this pid
 * among the running app processes. The answer is worked out on the first call and kept in a static
 * cache for the life of the process, so contexts passed to later calls are ignored.
 */
package com.alibaba.alibcprotocol.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.List;

public class ProcessUtils {

    private static Boolean componentProcessCache;

    public static boolean isComponentProcess(Context context){
        if (componentProcessCache == null) {
            String processName = "";
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> mRunningProcess = am.getRunningAppProcesses();

                for (ActivityManager.RunningAppProcessInfo amProcess : mRunningProcess) {
                    if (amProcess.pid == android.os.Process.myPid()) {
                        processName = amProcess.processName;
                        break;
                    }
                }
            }
            // A null context, or no matching pid, leaves the name empty and caches false, while a
            // process named "com.example.app:wml" gives true.
            componentProcessCache = !TextUtils.isEmpty(processName) && processName.contains(":wml");
        }
        AlibcLogger.d("ProcessUtils" ,  "isComponentProcess: " + componentProcessCache );

        return componentProcessCache;
    }
}

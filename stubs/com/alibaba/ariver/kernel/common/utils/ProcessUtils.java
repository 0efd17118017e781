// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the current process (its name; whether it is the app's main process).
package com.alibaba.ariver.kernel.common.utils;

import android.app.Application;
import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static String getProcessName() {
        return Application.getProcessName();
    }

    /** True when the process is named after the package (or its name or package can't be known). */
    public static boolean isMainProcess() {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        String name = getProcessName();
        if (context == null || name == null) {
            return true;
        }
        return name.equals(context.getPackageName());
    }
}

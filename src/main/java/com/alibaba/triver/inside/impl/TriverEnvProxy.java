/*
 * Supplies environment information to the runtime. The Application comes from init or, failing
 * that, is read by reflection from the activity thread. The top activity is tracked through
 * lifecycle callbacks that the constructor registers. A process index is taken from the process
 * name, and app name, version and group are read from IEnvProxy. Because the constructor registers
 * through getApplicationContext, an Application must be resolvable before an instance is built,
 * and calling init first decides which one is used. Several members return fixed values or null.
 */
package com.alibaba.triver.inside.impl;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.embed.video.utils.VideoStorageUtils;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class TriverEnvProxy implements RVEnvironmentService {

    private static final String LOG_TAG = "TriverEnvProxy";
    /**
     * The last activity passed to onActivityCreated, onActivityStarted or onActivityResumed; it is
     * cleared only in onActivityDestroyed while the started count is zero.
     */
    private Activity topActivity;
    /**
     * Incremented on each start and decremented on each stop, so it counts the activities
     * currently started.
     */
    private int startedActivityCount = 0;

    /**
     * Static, so it is shared by every instance; it is set by init or lazily by
     * getApplicationContext.
     */
    private static Application sharedApplication;

    public TriverEnvProxy() {
        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = activity ;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                topActivity = activity ;
                startedActivityCount ++ ;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity ;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount -- ;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the reference only when no activity remains started. For example, the
                // last activity stops (count 1 to 0) and is then destroyed. In other cases a
                // destroyed activity stays as topActivity until a later callback replaces it.
                if(startedActivityCount==0){
                    topActivity = null ;
                }
            }
        };
        // Precondition: getApplicationContext must return non-null here, either through an earlier
        // init or through a successful reflective lookup.
        getApplicationContext().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public static void init(Application context) {
        sharedApplication = context;
    }

    @Override
    public Application getApplicationContext() {
        if (sharedApplication == null) {
            sharedApplication = findInitialApplication();
        }
        return sharedApplication;
    }

    @Override
    public WeakReference<Activity> getTopActivity() {
        // A new WeakReference on each call; it holds null when no activity is tracked.
        return new WeakReference<>(topActivity);
    }

    @Override
    public int getLpid() {
        try {
            // The main process is always index 0.
            if (ProcessUtils.isMainProcess()) {
                return 0;
            }
            int pid = android.os.Process.myPid();
            ActivityManager actMgr = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = actMgr.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == pid) {
                    String processName = info.processName;
                    if (!TextUtils.isEmpty(processName)) {
                        // Takes the last character of the process name as the index, so a name
                        // ending in "2" gives 2. A non-digit last character throws
                        // NumberFormatException, which the catch turns into the default 0.
                        return Integer.valueOf(processName.substring(processName.length() - 1));
                    }
                }
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        // Also the result when no running process matches this pid.
        return 0;
    }

    @Override
    public Resources getResources(String appId) {
        // appId is ignored; every app gets the Application's resources.
        return getApplicationContext().getResources();
    }

    @Override
    public String getProductVersion() {
        return RVProxy.get(IEnvProxy.class).getEnvValue("appVersion");
    }

    @Override
    public String getProductId() {
        return null;
    }

    @Override
    public String defaultPlatform() {
        return "TB";
    }

    @Override
    public String convertPlatform(String platform) {
        // Only the exact string "1" maps to "AP"; null or any other value gives "TB".
        if (TextUtils.equals("1", platform)) {
            return "AP";
        } else {
            return "TB";
        }
    }

    @Override
    public boolean isBackgroundRunning() {
        return false;
    }

    private static Application findInitialApplication() {
        Application application = null;
        try {
            // Calls ActivityThread.currentActivityThread() and reads its private
            // mInitialApplication field by reflection; any failure is logged and null is returned.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Field mInitialApplication = activityThreadClass.getDeclaredField("mInitialApplication");
            mInitialApplication.setAccessible(true);
            Object activityThread = activityThreadMethod.invoke(null);
            Object appObj = mInitialApplication.get(activityThread);
            application = (Application) appObj;
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return application;
    }

	@Override
	public String getAppName() {
		return RVProxy.get(IEnvProxy.class).getEnvValue("appName");
	}

	@Override
	public String getAppExternalStoragePath() {
		return VideoStorageUtils.getExternalStoragePath(getApplicationContext());
	}

	@Override
	public String getAppLanguage() {
		return null;
	}

	@Override
	public String getAppRegion() {
		return null;
	}

	@Override
	public String getAppCurrency() {
		return null;
	}

	@Override
	public int getAppLayoutDirection() {
		return 0;
	}

	@Override
	public String getAppGroup() {
		return RVProxy.get(IEnvProxy.class).getEnvValue("appGroup");
	}

	@Override
	public String extractAppIdFromUrl(String url) {
		return null;
	}

	@Override
	public void openUrl(String url) {
	}
}

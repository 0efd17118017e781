// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the kernel's record of one started app (start token, params, its container).
package com.alibaba.ariver.integration.ipc.server;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Made by RVMain when an app starts. The container activity class is the one the client starter
 * answered; the activity itself is known once it is created (RVMain binds it,
 * {@link #bindActivity}), which lets {@link #finishClient()} finish it and {@link #isTaskRoot()} answer.
 */
public class RVAppRecord {

    private static final String TAG = "AriverInt:AppRecord";

    private final String appId;
    private final long startToken;
    private final Bundle startParams;
    private final Bundle sceneParams;
    private volatile Class<? extends Activity> activityClz;
    private volatile WeakReference<Activity> activityRef;
    private volatile boolean finished;
    private volatile AppModel appModel;

    public RVAppRecord(String appId, long startToken, Bundle startParams, Bundle sceneParams) {
        this.appId = appId;
        this.startToken = startToken;
        this.startParams = startParams != null ? startParams : new Bundle();
        this.sceneParams = sceneParams != null ? sceneParams : new Bundle();
    }

    public String getAppId() {
        return appId;
    }

    public long getStartToken() {
        return startToken;
    }

    public Bundle getStartParams() {
        return startParams;
    }

    public Bundle getSceneParams() {
        return sceneParams;
    }

    /** The app's info, once the launch prepare has it. */
    public AppModel getAppModel() {
        return appModel;
    }

    public void setAppModel(AppModel appModel) {
        this.appModel = appModel;
    }

    public Class<? extends Activity> getActivityClz() {
        return activityClz;
    }

    public void setActivityClz(Class<? extends Activity> activityClz) {
        this.activityClz = activityClz;
    }

    /** The container activity serving this record (called by the container when it is created). */
    public void bindActivity(Activity activity) {
        activityRef = activity == null ? null : new WeakReference<>(activity);
        if (activity != null && activityClz == null) {
            activityClz = activity.getClass();
        }
    }

    public Activity getActivity() {
        WeakReference<Activity> ref = activityRef;
        return ref == null ? null : ref.get();
    }

    /** True once the client was finished or its bound activity is gone. */
    public boolean isFinished() {
        if (finished) {
            return true;
        }
        WeakReference<Activity> ref = activityRef;
        if (ref == null) {
            return false;
        }
        Activity activity = ref.get();
        return activity == null || activity.isDestroyed();
    }

    public boolean isTaskRoot() {
        Activity activity = getActivity();
        return activity != null && activity.isTaskRoot();
    }

    /** The running task whose top or base activity is this record's container; null if none. */
    @SuppressWarnings("deprecation")
    public ActivityManager.RunningTaskInfo getRunningTaskInfo() {
        Class<? extends Activity> clz = activityClz;
        if (clz == null) {
            return null;
        }
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        if (context == null) {
            Activity activity = getActivity();
            context = activity;
        }
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
            if (tasks == null) {
                return null;
            }
            Activity activity = getActivity();
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (activity != null && task.id == activity.getTaskId()) {
                    return task;
                }
                if (isClass(task.topActivity, clz) || isClass(task.baseActivity, clz)) {
                    return task;
                }
            }
        } catch (Throwable t) {
            RVLogger.w(TAG, "getRunningTasks failed", t);
        }
        return null;
    }

    private static boolean isClass(ComponentName component, Class<?> clz) {
        return component != null && clz.getName().equals(component.getClassName());
    }

    /** Finishes the container of this record and drops the record. */
    public void finishClient() {
        finished = true;
        final Activity activity = getActivity();
        if (activity != null) {
            ExecutorUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        } else {
            RVLogger.w(TAG, "finishClient: no bound container for " + appId + " / " + startToken);
        }
    }

    @Override
    public String toString() {
        return "RVAppRecord{" + appId + ", " + startToken + (finished ? ", finished" : "") + "}";
    }
}

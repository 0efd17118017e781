/*
 * Starts an app container for an app record. startClient resolves a context to launch from and
 * picks either a sub-process activity class from AppInstanceRegistry or TriverMainActivity. It
 * then chooses transition animations from the start parameters, fills the intent and starts the
 * activity. On any failure it reverts the registry setting and reports the error. createFragment
 * returns a TriverFragment carrying the same record id and token instead. Both paths add a
 * containerStart monitor point and write startActivityTimeStamp into the record's scene
 * parameters, which are changed in place.
 */
package com.alibaba.triver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.integration.proxy.RVClientStarter;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.triver.container.AppInstanceRegistry;
import com.alibaba.triver.container.ContainerAnimModel;
import com.alibaba.triver.container.TriverFragment;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.container.TriverSubActivity;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.resource.LaunchPrepareController;
import com.alibaba.triver.trace.TraceLogger;
import com.alibaba.triver.utils.CommonUtils;

/**
 * This the implementation of RVClientStarter,specifically to start a triver container.
 */
public class TriverStartClientProxy implements RVClientStarter {

    /**
     * 主进程main
     * 小程序subProcess
     */
    @Override
    public Class<? extends Activity> startClient(Context context, RVAppRecord appRecord, Intent intent) {
        // A null context falls back to the application context from the environment service.
        if (context == null) {
            context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        }

        Context launchContext = context;
        // A non-activity context is replaced by the current top activity when one is available.
        if (!(context instanceof Activity)) {
            launchContext = (Context) RVProxy.get(RVEnvironmentService.class).getTopActivity().get();
        }

        // With no top activity, the original context is used, and FLAG_ACTIVITY_NEW_TASK is added
        // because Android requires it when an activity is started from a non-activity context.
        if (launchContext == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchContext = context;
        }

        // Without an app record these defaults stay: token -1, no start params, no app id and no
        // restart record.
        long startTs = -1L;
        Bundle startParams;
        String appId = null;
        RVAppRecord restartRecord = null;
        if (appRecord != null) {
            startParams = appRecord.getStartParams();
            appId = appRecord.getAppId();
            startTs = appRecord.getStartToken();
            // For a restart, the earlier record is looked up by the restartFromToken value;
            // restartRecord is whatever RVMain returns for that token.
            if (null != startParams && BundleUtils.getBoolean(startParams, "isRestart", false)) {
                restartRecord = RVMain.getAppRecord(BundleUtils.getLong(startParams,"restartFromToken"));
            }

            LaunchMonitorData data =  LaunchMonitorUtils.getMainMonitorData(appRecord.getSceneParams());
            if (data != null) {
                data.addPoint("containerStart");
            }
        } else {
            startParams = null;
        }

        boolean isMain = true;
        boolean hideAppLoading = false;
        if (startParams != null) {
            Object subProcess = startParams.get("_sub_process");
            // _sub_process may hold any type; its string form is parsed case-insensitively.
            // Boolean true or "TRUE" selects the sub process, while a missing key or any other
            // text keeps the main process.
            isMain = subProcess == null ? true : !Boolean.parseBoolean(subProcess.toString());
            hideAppLoading = startParams.getBoolean("hideAppLoading", false);
        }

        // The remote switch overrides the start params. It also writes the flag into the shared
        // Bundle, so later readers of the start params see sub-process mode. Without start params
        // the switch has no effect.
        if (TROrangeController.enableSubProcess(appId) && startParams != null) {
            isMain = false;
            startParams.putBoolean("_sub_process",true);
        }
        AppInstanceRegistry.LaunchTarget result = null;
        // Only sub-process launches ask the registry for a target; a restart also passes the
        // earlier record.
        if (!isMain) {
            if (restartRecord != null) {
                result = AppInstanceRegistry.getInstance().obtainLaunchTarget(context.getApplicationContext(), appRecord, restartRecord);
            } else {
                result = AppInstanceRegistry.getInstance().obtainLaunchTarget(context.getApplicationContext(), appRecord);
            }
        }
        Class<? extends Activity> targetActivity;
        // A null result, from either a main-process launch or a registry that returned none, falls
        // back to TriverMainActivity. processModel in the scene params records which branch was
        // taken.
        if (result != null) {
            targetActivity = result.activityClass;
            if (appRecord != null && appRecord.getSceneParams() != null) {
                appRecord.getSceneParams().putString("processModel", "subProcess");
            }
        } else {
            targetActivity = TriverMainActivity.class;
            if (appRecord != null && appRecord.getSceneParams() != null) {
                appRecord.getSceneParams().putString("processModel", "mainProcess");
            }
        }
        RVLogger.d("AriverTriver:AppStarter", "target class:" + targetActivity.getSimpleName());
        try {
            String transition = null;
            if (startParams != null) {
                transition = startParams.getString("transition");

                // ori_url, when present, becomes the intent's data URI.
                String uriString = startParams.getString("ori_url");
                if (!TextUtils.isEmpty(uriString)) {
                    Uri uri = Uri.parse(uriString);
                    intent.setData(uri);
                }
            }
            // The token is -1 when no app record was given.
            intent.putExtra("record_id", appId);
            intent.putExtra("record_token", startTs);

            ContainerAnimModel animModel = new ContainerAnimModel();
            // Hiding the loading view sets all four animations to 0 and adds
            // FLAG_ACTIVITY_NO_ANIMATION. Unless CommonUtils.closeHideAppLoading() returns true,
            // the target is also swapped for the class from
            // TriverSubActivity.getTransActivityClass, and the flag is passed on in the intent.
            if (hideAppLoading) {
                if (!CommonUtils.closeHideAppLoading()) {
                    targetActivity = TriverSubActivity.getTransActivityClass(targetActivity);
                    intent.putExtra("hideAppLoading", hideAppLoading);
                }
                //关闭转场动画
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                animModel.frontEnterAnim = 0;
                animModel.backgroundEnterAnim = 0;
                animModel.frontExitAnim = 0;
                animModel.backgroundExitAnim = 0;
            } else {
                // "present" and "drop" each select their own animation set; any other transition
                // value, null included, uses the left/right translate set.
                if ("present".equals(transition)) {
                    animModel.frontEnterAnim = R.anim.triver_pri_enter_up_in;
                    animModel.backgroundEnterAnim = R.anim.triver_pri_enter_scale;
                    animModel.frontExitAnim = R.anim.triver_pri_exit_scale;
                    animModel.backgroundExitAnim = R.anim.triver_pri_exit_down_out;
                } else if ("drop".equals(transition)) {
                    animModel.frontEnterAnim = R.anim.triver_enter_down_in;
                    animModel.backgroundEnterAnim = R.anim.triver_anim_temp;
                    animModel.frontExitAnim = R.anim.triver_fade_out;
                    animModel.backgroundExitAnim = R.anim.triver_anim_temp;
                } else {
                    animModel.frontEnterAnim = R.anim.ariver_fragment_translate_in_left;
                    animModel.backgroundEnterAnim = R.anim.ariver_fragment_translate_out_left;
                    animModel.frontExitAnim = R.anim.ariver_fragment_translate_in_right;
                    animModel.backgroundExitAnim = R.anim.ariver_fragment_translate_out_right;
                }
            }
            // The same model goes into the intent and into the scene params via putSerializable.
            intent.putExtra("containerAnim", animModel);
            if (appRecord != null && appRecord.getSceneParams() != null) {
                appRecord.getSceneParams().putSerializable("containerAnim", animModel);
                appRecord.getSceneParams().putLong("startActivityTimeStamp", SystemClock.elapsedRealtime());
            }

            // The intent class is resolved against launchContext, while the animation options are
            // built from the original context.
            intent.setClass(launchContext, targetActivity);
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(
                    context, animModel.frontEnterAnim, animModel.backgroundEnterAnim);
            Integer requestCode = null;
            if (startParams != null && startParams.containsKey("triverRequestCode")) {
                requestCode = startParams.getInt("triverRequestCode");
            }
            // startActivityForResult is used only when a triverRequestCode was given and
            // launchContext is an activity; otherwise no result is delivered back. A restart adds
            // FLAG_ACTIVITY_NO_ANIMATION and omits the options bundle, so no custom animation
            // plays.
            if (restartRecord == null) {
                if (requestCode != null && launchContext instanceof Activity) {
                    Activity activity = (Activity) launchContext;
                    activity.startActivityForResult(intent, requestCode, activityOptions.toBundle());
                } else {
                    launchContext.startActivity(intent, activityOptions.toBundle());
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (requestCode != null && launchContext instanceof Activity) {
                    Activity activity = (Activity) launchContext;
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    launchContext.startActivity(intent);
                }
            }
            RVLogger.d("AriverTriver:AppStarter", "start finish");
        } catch (Throwable t) {
            RVLogger.e("AriverTriver:AppStarter", "startClient exception:", t);
            AppInstanceRegistry.getInstance().revertLaunchSetting(result);
            TraceLogger.errorLogWithIds(
                    "Triver/Launch/Container",
                    "START_APP_FAIL",
                    appRecord != null ? TRiverUtils.getSessionId(appRecord.getStartParams()) : "",
                    appId,
                    "CONTAINER_START_ERROR",
                    t.getMessage(),
                    null);
            if (appRecord != null) {
                LaunchMonitorData data = LaunchMonitorUtils.getMainMonitorData(appRecord.getSceneParams());
                if (data != null) {
                    data.setErrorMessage("CONTAINER_START_ERROR");
                }
                LaunchMonitorUtils.commitMonitorInMain(appRecord.getAppId(), appRecord.getSceneParams(), appRecord.getStartParams());
            }
        }

        return targetActivity;
    }

    /**
     * Adds the same containerStart point as startClient. It then writes record_id and record_token
     * into the caller's bundle, which becomes the TriverFragment's arguments. The method is
     * synchronized, so concurrent calls on one instance run one at a time.
     */
    @Override
    public synchronized Fragment createFragment(Context context, RVAppRecord appRecord, Bundle bundle) {
        if (appRecord != null) {
            LaunchMonitorData data =  LaunchMonitorUtils.getMainMonitorData(appRecord.getSceneParams());
            if (data != null) {
                data.addPoint("containerStart");
            }
        }

        bundle.putString("record_id", appRecord.getAppId());
        bundle.putLong("record_token", appRecord.getStartToken());
        appRecord.getSceneParams().putLong("startActivityTimeStamp", SystemClock.elapsedRealtime());
        return Fragment.instantiate(context, TriverFragment.class.getName(), bundle);
    }

    /**
     * Uses the same controller type as TriverLaunchHelper, so both launch paths share one
     * preparation flow.
     */
    @Override
    public PrepareController createPrepareController(PrepareContext context, PrepareCallback callback) {
        return new LaunchPrepareController(context, callback);
    }
}

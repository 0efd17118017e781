/*
 * Opens an app in an embedded view from a URI. The constructor installs a printer and initializes
 * the framework with the activity's application context. openUri turns the URI, the caller's
 * extras and the query string into one start-parameter Bundle, reports an appStart launch point,
 * and hands off to renderView. Preparation for every launch goes through the
 * LaunchPrepareController returned by createPrepareController.
 */
package com.alibaba.triver;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.view.EmbedViewHelper;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.triver.impl.InitializerPrinter;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.point.TriverLifecyclePoint;
import com.alibaba.triver.resource.LaunchPrepareController;
import com.alibaba.triver.utils.CommonUtils;

public abstract class TriverLaunchHelper extends EmbedViewHelper {

    /**
     * Elapsed-realtime timestamp taken on each openUri call, before the URI is checked; protected
     * so subclasses can measure launch time from it.
     */
    protected long startTime;
    private Activity activity;

    /**
     * The printer is set before RVInitializer.init runs, and init receives the application context
     * rather than the activity itself.
     */
    public TriverLaunchHelper(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
        RVInitializer.setPrinter(new InitializerPrinter());
        RVInitializer.init(activity.getApplicationContext());
    }

    /**
     * Returns false when the URI is null or yields no app id, and true once renderView has been
     * called. The lifecycle point's onCreate and the startTime stamp happen before either check,
     * so they also occur for rejected input.
     */
    public boolean openUri(Uri uri, Bundle extras) {
        TriverLifecyclePoint triverLifecyclePoint = ExtensionPoint.as(TriverLifecyclePoint.class).create();
        triverLifecyclePoint.onCreate();
        this.startTime = SystemClock.elapsedRealtime();
        if (uri != null) {
            String appId = TRiverUtils.getAppId(uri);
            // An empty app id is logged as an error and aborts before any start parameters are
            // built.
            if (TextUtils.isEmpty(appId)) {
                RVProxy.get(RVMonitor.class).errorLog("WXAriverComponent", "appid is empty", "WXAriverComponent", appId, "", null);
                return false;
            } else {
                Bundle startParams = new Bundle();
                startParams.putString("ori_url", uri.toString());
                startParams.putString("enablePolyfillWorker", "true");
                // Extras are merged after the two fixed keys, so an extra named ori_url or
                // enablePolyfillWorker replaces the fixed value.
                if (extras != null) {
                    startParams.putAll(extras);
                }

                if (CommonUtils.isApkDebug(this.activity)) {
                    startParams.putString("debug", "framework");
                }

                // Query parameters are applied last and override both the fixed keys and the
                // extras. Entries with an empty name or value are skipped, and values are trimmed:
                // "?page= home " stores "home" under page.
                for (String param : uri.getQueryParameterNames()) {
                    if (!TextUtils.isEmpty(param)) {
                        String paramValue = uri.getQueryParameter(param);
                        if (!TextUtils.isEmpty(paramValue)) {
                            startParams.putString(param, paramValue.trim());
                        }
                    }
                }

                TriverLaunchPointer launchPoint = TriverLaunchPointer.build().setAppId(appId).setStage("appStart").setStatus(1.0D).setStartParams(startParams).create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPoint);
                Bundle sceneParams = new Bundle();
                // _debug is removed only after the launch point was built from this same Bundle,
                // so only rendering is sure to run without it.
                startParams.remove("_debug");
                // Defaults to 0 when extras are null or lack the key.
                sceneParams.putLong("jumpAppStartTimeStamp", extras != null ? extras.getLong("jumpAppStartTimeStamp", 0L) : 0L);
                this.renderView(appId, startParams, sceneParams);
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void renderView(String appId, Bundle startParams, Bundle sceneParams) {
        super.renderView(appId, startParams, sceneParams);
    }

    @Override
    public void startApp(PrepareCallbackParam param) {
        super.startApp(param);
    }

    /**
     * Every preparation this helper starts uses LaunchPrepareController in place of the base
     * class's controller.
     */
    @Override
    protected PrepareController createPrepareController(PrepareContext prepareContext, PrepareCallback callback) {
        return new LaunchPrepareController(prepareContext, callback);
    }
}

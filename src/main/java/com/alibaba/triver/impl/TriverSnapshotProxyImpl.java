/*
 * Locates and checks per-app snapshot storage, and reacts when a snapshot is used. Files live
 * under the app's files directory in triver_snapshot/<appId>/<appVersion>/<appId>. Both path
 * helpers create missing directories as a side effect, so even the existence check builds the
 * folders. A remote switch gates whether snapshots count as available.
 */
package com.alibaba.triver.impl;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.snapshot.ISnapshotProxy;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TraceLogger;

import java.io.File;

public class TriverSnapshotProxyImpl implements ISnapshotProxy {

    private static final String SNAPSHOT_DIR_NAME = "triver_snapshot";

    @Override
    public String getSnapshotExtDir(App app) {
        // A null app or an empty app id yields null instead of a path.
        if (app == null || TextUtils.isEmpty(app.getAppId())) {
            return null;
        }
        return getSnapshotDir(app).getAbsolutePath();
    }

    @Override
    public void snapshotHit(App app) {
        if (app != null) {
            // The flag is set on the app so later code can see that the snapshot was used.
            app.putBooleanValue("snapshotHit", true);
        }
        TraceLogger.eventLogWithApp("Triver/Runtime/Render", "LOAD_SNAPSHOT", TRiverUtils.getSessionId(app), app, null);

        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        final Context appContext = environmentService.getApplicationContext();
        if (appContext != null) {
            if (CommonUtils.isApkDebug(appContext)) {
                // The toast is posted through the UI executor so it is shown on the main thread,
                // and only in debuggable builds.
                RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, "命中Snapshot", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    @Override
    public boolean isSnapshotEnable(App app) {
        return TROrangeController.isSnapshotEnable(app);
    }

    @Override
    public boolean isSnapshotFileExist(App app) {
        // When the remote switch disables snapshots, false is returned before any directory is
        // touched.
        if (!TROrangeController.isSnapshotEnable(app)) {
            return false;
        }
        if (app != null) {
            Application application = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            File file = new File(getAppSnapshotPath(application, app), app.getAppId());
            if (file.exists()) {
                // An existing directory counts as a snapshot if it has entries. An empty one still
                // counts when snapshot render preload is switched off. With the switch on, an
                // empty folder returns false, which lets the page factory fall through to preload
                // reuse.
                return 	(file.listFiles().length > 0) || (!TBShopOrangeController.enableSnapshotRenderPreload());
            }
        }
        return false;
    }

    private static File getSnapshotDir(App app) {
        if (app == null) {
            return null;
        }
        Application application = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // The same layout as isSnapshotFileExist. For example, app id "a1" at version "2.0" gives
        // files/triver_snapshot/a1/2.0/a1.
        File file = new File(getAppSnapshotPath(application, app), app.getAppId());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static String getAppSnapshotPath(Context context, App app) {
        File file = new File(context.getFilesDir() + File.separator
                + SNAPSHOT_DIR_NAME + File.separator + app.getAppId() + File.separator + app.getData(AppModel.class).getAppVersion());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }
}

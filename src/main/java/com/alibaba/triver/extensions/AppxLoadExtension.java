/*
 * Before an app loads, ensures the global package pool holds a TriverAppxResourcePackage under the
 * fixed id "66666692", then stores that package's app model in Triver.currentAppxModel. A new
 * package is created and added when the pool holds none of that type. It is also created when the
 * pooled package's version differs from the version the app info manager reports and at most one
 * app record exists. The load result passed in is not touched.
 */
package com.alibaba.triver.extensions;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.app.api.point.app.AppLoadInterceptorPoint;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.content.GlobalPackagePool;
import com.alibaba.triver.Triver;
import com.alibaba.triver.resource.TriverAppxResourcePackage;

public class AppxLoadExtension implements AppLoadInterceptorPoint {
    @Override
    public void intercept(String appId, Bundle startParams, Bundle extras, AppLoadResult appLoadResult) {
        ResourcePackage pkg = GlobalPackagePool.getInstance().getPackage("66666692");
        if (!(pkg instanceof TriverAppxResourcePackage)) {
            pkg = new TriverAppxResourcePackage(new ResourceContext());
            GlobalPackagePool.getInstance().add(pkg);
        } else {
            AppModel remoteModel = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery("66666692"));
            if (null != remoteModel) {
                AppModel pkgModel = ((TriverAppxResourcePackage)pkg).getAppModel();
                if (null != pkgModel) {
                    if (!TextUtils.equals(pkgModel.getAppVersion(), remoteModel.getAppVersion())) {
                        // With two or more app records, a version mismatch leaves the older
                        // package in the pool; with one or none, it is replaced.
                        if (RVMain.getAppRecords() != null && RVMain.getAppRecords().size() <= 1) {
                            pkg = new TriverAppxResourcePackage(new ResourceContext());
                            GlobalPackagePool.getInstance().add(pkg);
                        }
                    }
                }
            }
        }
        try {
            // The cast holds because pkg is either the pooled instance checked above or a newly
            // created one. A null model leaves currentAppxModel unchanged.
            AppModel appModel = ((TriverAppxResourcePackage)pkg).getAppModel();
            if (appModel != null) {
                Triver.currentAppxModel = appModel;
                RVLogger.d("CurrentAppx", "current Appx version is " + appModel.getAppVersion());
            }
        } catch (Exception e) {
            RVLogger.e("AppxLoadExtension", "getAppxVersion error", e);
        }
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the package of an app by id, installed through RVResourceManager.
package com.alibaba.ariver.resource.content;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;

public class NormalResourcePackage extends BaseResourcePackage {
    private AppModel appModel;

    public NormalResourcePackage(String appId, ResourceContext resourceContext) {
        super(appId, resourceContext);
    }

    /** The running app's own info when it is this app, else the app info manager's. */
    @Override
    public AppModel getAppModel() {
        if (appModel == null) {
            App app = resourceContext != null ? resourceContext.getApp() : null;
            AppModel fromApp = app != null ? app.getData(AppModel.class) : null;
            if (fromApp != null && TextUtils.equals(fromApp.getAppId(), appId())) {
                appModel = fromApp;
            } else if (appId() != null) {
                appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(AppInfoQuery.make(appId()));
            }
        }
        return appModel;
    }

    @Override
    protected String getInstallPath() {
        AppModel model = getAppModel();
        return model != null ? RVProxy.get(RVResourceManager.class).getInstallPath(model) : null;
    }
}

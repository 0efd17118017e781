// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a download callback that installs the package once it is downloaded.
package com.alibaba.ariver.resource.api;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;

public class DownloadInstallCallback implements PackageDownloadCallback {
    private final AppModel appModel;
    private final boolean install;
    private final PackageInstallCallback installCallback;

    /**
     * @param install install once downloaded (otherwise the download result is reported as is)
     * @param inStore not used here (where a package is kept is the resource manager's business)
     */
    public DownloadInstallCallback(AppModel appModel, boolean install, boolean inStore, PackageInstallCallback installCallback) {
        this.appModel = appModel;
        this.install = install;
        this.installCallback = installCallback;
    }

    @Override
    public void onFinish(String installPath) {
        if (install) {
            RVProxy.get(RVResourceManager.class).installApp(appModel, installCallback);
        } else if (installCallback != null) {
            installCallback.onResult(true, installPath);
        }
    }

    @Override
    public void onFailed(String url, int errorCode, String errorMsg) {
        if (installCallback != null) {
            installCallback.onResult(false, errorMsg);
        }
    }
}

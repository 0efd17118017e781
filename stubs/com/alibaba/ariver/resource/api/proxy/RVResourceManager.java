// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the app package store (the container's BasicResourceManager implements it).
package com.alibaba.ariver.resource.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.PackageDownloadCallback;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.models.AppModel;

public interface RVResourceManager extends Proxiable {
    boolean isAvailable(AppModel appModel);

    boolean isDownloaded(AppModel appModel);

    void downloadApp(AppModel appModel, boolean isInStore, PackageDownloadCallback callback);

    void deleteDownloadPackage(AppModel appModel);

    void installApp(AppModel appModel, PackageInstallCallback callback);

    String getInstallPath(AppModel appModel);

    void deleteInstallStatus(String appId);

    String getInstalledAppVersion(String appId);
}

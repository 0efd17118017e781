/*
 * Records launch-monitor milestones when an app's model is initialized. The node framework injects
 * the owning App through setNode, and onGetAppInfo later adds, in order, the appInfoFinish and
 * packageRequestStart points to that app's sub-monitor data.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.resource.api.extension.AppModelInitPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;

import java.lang.ref.WeakReference;

public class OnGetAppInfoExtension implements NodeAware<App>, AppModelInitPoint {
    /**
     * Held weakly, so this extension does not keep the app reachable. If onGetAppInfo runs before
     * setNode, or after the app is collected, no points are recorded.
     */
    private WeakReference<App> appRef;
    @Override
    public void onGetAppInfo(AppModel appModel) {
        if (null != appRef) {
            App app = appRef.get();
            if (null != app) {
                LaunchMonitorData launchMonitorData =  LaunchMonitorUtils.getSubMonitorData(app);
                if (null != launchMonitorData) {
                    launchMonitorData.addPoint("appInfoFinish");
                    launchMonitorData.addPoint("packageRequestStart");
                }
            }
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void setNode(WeakReference<App> node) {
        this.appRef = node;
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }
}

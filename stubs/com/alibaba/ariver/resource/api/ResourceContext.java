// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: one running app's packages (main package, attached plugin packages) and start data.
package com.alibaba.ariver.resource.api;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.content.ResourceProvider;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.content.GlobalPackagePool;
import com.alibaba.ariver.resource.content.ResourcePackagePool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResourceContext {
    private App app;
    private String appId;
    private Bundle startParams;
    private Bundle sceneParams;
    private ResourcePackage mainPackage;
    private final List<String> attachedPackageIds = new CopyOnWriteArrayList<>();
    private final ResourceProvider contentProvider = new ResourceProvider() {
        @Override
        public Resource getRawResource(ResourceQuery query) {
            return findResource(query);
        }
    };

    public ResourceContext() {
    }

    public App getApp() { return app; }

    public void setApp(App app) {
        this.app = app;
        if (app != null) {
            appId = app.getAppId();
            startParams = app.getStartParams();
            sceneParams = app.getSceneParams();
        }
    }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public Bundle getStartParams() { return startParams; }
    public void setStartParams(Bundle startParams) { this.startParams = startParams; }
    public Bundle getSceneParams() { return sceneParams; }
    public void setSceneParams(Bundle sceneParams) { this.sceneParams = sceneParams; }
    public ResourcePackage getMainPackage() { return mainPackage; }
    public void setMainPackage(ResourcePackage mainPackage) { this.mainPackage = mainPackage; }

    /** Adds a package already in the ResourcePackagePool (a plugin) to this app's lookups. */
    public void attachResourcePackage(String packageAppId) {
        if (packageAppId != null && !attachedPackageIds.contains(packageAppId)) {
            attachedPackageIds.add(packageAppId);
        }
    }

    /** Whether the package of the app id is this app's main package or attached to it. */
    public boolean containsPackage(String packageAppId) {
        return packageAppId != null && (mainPackage != null && packageAppId.equals(mainPackage.appId())
                || attachedPackageIds.contains(packageAppId));
    }

    /** The stand-in keeps no package brief: nothing to refresh. */
    public void updatePackageBrief() {
    }

    public ResourceProvider getContentProvider() {
        return contentProvider;
    }

    /** The main package first, then the attached packages, then the global (framework) packages. */
    private Resource findResource(ResourceQuery query) {
        if (query == null) {
            return null;
        }
        Resource found = mainPackage != null ? mainPackage.get(query) : null;
        for (int i = 0; found == null && i < attachedPackageIds.size(); i++) {
            ResourcePackage pkg = ResourcePackagePool.getInstance().getPackage(attachedPackageIds.get(i));
            if (pkg != null) {
                found = pkg.get(query);
            }
        }
        if (found == null) {
            for (ResourcePackage pkg : GlobalPackagePool.getInstance().getPackages()) {
                found = pkg.get(query);
                if (found != null) {
                    break;
                }
            }
        }
        return found;
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the packages attached to running apps (plugins), by app id.
package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.resource.api.content.ResourcePackage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourcePackagePool {
    private static final ResourcePackagePool INSTANCE = new ResourcePackagePool();
    private final Map<String, ResourcePackage> packages = new ConcurrentHashMap<>();

    private ResourcePackagePool() {
    }

    public static ResourcePackagePool getInstance() {
        return INSTANCE;
    }

    /** Keeps the package under its app id and reads it in. */
    public void attach(ResourcePackage resourcePackage) {
        if (resourcePackage == null || resourcePackage.appId() == null) {
            return;
        }
        packages.put(resourcePackage.appId(), resourcePackage);
        if (!resourcePackage.isReady()) {
            resourcePackage.setup(false);
        }
    }

    /** Attaches the package of the app id (its installed app info) to the context; null when none is installed. */
    public ResourcePackage attach(String appId, com.alibaba.ariver.resource.api.ResourceContext resourceContext) {
        ResourcePackage resourcePackage = getPackage(appId);
        if (resourcePackage == null) {
            NormalResourcePackage created = new NormalResourcePackage(appId, resourceContext);
            if (created.getAppModel() == null) {
                return null;
            }
            attach(created);
            resourcePackage = created;
        }
        if (resourceContext != null) {
            resourceContext.attachResourcePackage(appId);
        }
        return resourcePackage;
    }

    public ResourcePackage getPackage(String appId) {
        return appId != null ? packages.get(appId) : null;
    }

    public ResourcePackage detach(String appId) {
        return appId != null ? packages.remove(appId) : null;
    }
}

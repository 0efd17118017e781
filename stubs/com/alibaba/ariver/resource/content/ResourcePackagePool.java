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

    public ResourcePackage getPackage(String appId) {
        return appId != null ? packages.get(appId) : null;
    }

    public ResourcePackage detach(String appId) {
        return appId != null ? packages.remove(appId) : null;
    }
}

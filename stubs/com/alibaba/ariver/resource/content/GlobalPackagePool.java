// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the packages shared by every app (the framework package), by app id.
package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.resource.api.content.ResourcePackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GlobalPackagePool {
    private static final GlobalPackagePool INSTANCE = new GlobalPackagePool();
    private final Map<String, ResourcePackage> packages = new ConcurrentHashMap<>();

    private GlobalPackagePool() {
    }

    public static GlobalPackagePool getInstance() {
        return INSTANCE;
    }

    /** Keeps the package under its app id (replacing one there) and reads it in. */
    public void add(ResourcePackage resourcePackage) {
        if (resourcePackage == null || resourcePackage.appId() == null) {
            return;
        }
        ResourcePackage old = packages.put(resourcePackage.appId(), resourcePackage);
        if (old != null && old != resourcePackage) {
            old.teardown();
        }
        if (!resourcePackage.isReady()) {
            resourcePackage.setup(false);
        }
    }

    public ResourcePackage getPackage(String appId) {
        return appId != null ? packages.get(appId) : null;
    }

    public List<ResourcePackage> getPackages() {
        return new ArrayList<>(packages.values());
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the ResourceContext of each running app, by app id.
package com.alibaba.ariver.resource.runtime;

import com.alibaba.ariver.resource.api.ResourceContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceContextManager {
    private static final ResourceContextManager INSTANCE = new ResourceContextManager();
    private final Map<String, ResourceContext> contexts = new ConcurrentHashMap<>();

    private ResourceContextManager() {
    }

    public static ResourceContextManager getInstance() {
        return INSTANCE;
    }

    public ResourceContext get(String appId) {
        return appId != null ? contexts.get(appId) : null;
    }

    public void put(String appId, ResourceContext context) {
        if (appId != null && context != null) {
            contexts.put(appId, context);
        }
    }

    public ResourceContext remove(String appId) {
        return appId != null ? contexts.remove(appId) : null;
    }
}

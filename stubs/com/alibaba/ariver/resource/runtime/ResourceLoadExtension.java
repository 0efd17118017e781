// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: its loader of an app's resources (ResourceLoadPoint): the packages of the app's ResourceContext first, then the ResourceProviderPoint extensions for what the packages don't hold.
package com.alibaba.ariver.resource.runtime;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.extension.ResourceProviderPoint;

import java.lang.ref.WeakReference;

public class ResourceLoadExtension implements ResourceLoadPoint, NodeAware<App> {
    private WeakReference<App> mApp;

    @Override
    public Resource load(ResourceLoadContext context) {
        App app = mApp != null ? mApp.get() : null;
        if (app == null || context == null || context.originUrl == null) {
            return null;
        }
        ResourceQuery query = ResourceQuery.asUrl(context.originUrl).setCanUseFallback(context.canUseFallback);
        ResourceContext resourceContext = ResourceContextManager.getInstance().get(app.getAppId());
        Resource resource = resourceContext != null ? resourceContext.getContentProvider().getRawResource(query) : null;
        if (resource != null) {
            return resource;
        }
        return ExtensionPoint.as(ResourceProviderPoint.class).node(app).create().getResource(query);
    }

    @Override
    public void setNode(WeakReference<App> node) {
        mApp = node;
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the running app's own package.
package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.resource.api.ResourceContext;

public class MainResourcePackage extends NormalResourcePackage {
    public MainResourcePackage(ResourceContext resourceContext) {
        super(resourceContext != null ? resourceContext.getAppId() : null, resourceContext);
    }
}

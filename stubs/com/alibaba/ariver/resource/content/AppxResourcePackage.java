// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the shared framework package (app id 66666692, the id the container uses for it).
package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.resource.api.ResourceContext;

public class AppxResourcePackage extends NormalResourcePackage {
    public static final String APPX_APP_ID = "66666692";

    public AppxResourcePackage(ResourceContext resourceContext) {
        super(APPX_APP_ID, resourceContext);
    }
}

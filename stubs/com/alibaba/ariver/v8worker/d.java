// Stand-in for the mini-program kernel's worker script loader (com.alibaba.ariver.v8worker), not served: a script's text by url, from the app's packages (the kernel's ResourceLoadPoint).
package com.alibaba.ariver.v8worker;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;

import java.nio.charset.StandardCharsets;

public class d {
    protected App app;
    protected final V8Worker worker;

    public d(App app, V8Worker worker) {
        this.app = app;
        this.worker = worker;
    }

    public void a(App app) {
        this.app = app;
    }

    /** The script at url, or null when no app is bound or its packages don't hold it. */
    public String a(String url) {
        if (app == null || url == null) {
            return null;
        }
        Resource resource = ExtensionPoint.as(ResourceLoadPoint.class).node(app).create()
                .load(ResourceLoadContext.newBuilder().originUrl(url).build());
        byte[] bytes = resource != null ? resource.getBytes() : null;
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }
}

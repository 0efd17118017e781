// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: an app, plugin or framework package: its resources by URL.
package com.alibaba.ariver.resource.api.content;

import com.alibaba.ariver.engine.api.resources.Resource;

import java.util.Set;

public interface ResourcePackage {
    String appId();

    String version();

    /** Reads the installed package into memory. */
    void setup(boolean onResume);

    /** Blocks until setup has read the package. */
    void waitForSetup();

    boolean isReady();

    Resource get(ResourceQuery query);

    void add(Resource resource);

    Resource remove(String url);

    Set<String> keySet();

    int count();

    void teardown();
}

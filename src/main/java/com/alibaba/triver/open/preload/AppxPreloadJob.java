/*
 * Preload job that hands back one pooled resource package kept in GlobalPackagePool under a fixed
 * id. It builds and adds the package on first use, so later calls reuse the same instance; preLoad
 * just forwards to loadResourcePackage.
 */
package com.alibaba.triver.open.preload;

import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.content.GlobalPackagePool;
import com.alibaba.triver.kit.api.preload.annotation.AppxJob;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.resource.e;

import java.util.Map;

public class AppxPreloadJob implements IPreloadJob {

    @Override
    @AppxJob(true)
    public Object preLoad(Map data, PreloadScheduler.PointType pointType) {
        return loadResourcePackage(data, pointType);
    }

    /**
     * Returns the shared appx resource package, creating and registering it in the pool if missing.
     */
    @AppxJob(true)
    public e loadResourcePackage(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        ResourcePackage resourcePackage = GlobalPackagePool.getInstance().getPackage("66666692");
        // A null lookup also fails instanceof, so both an absent entry and one of another type
        // lead to a new package being built and added to the pool.
        if (!(resourcePackage instanceof e)) {
            resourcePackage = new e(new ResourceContext());
            GlobalPackagePool.getInstance().add(resourcePackage);
        }

        return (e) resourcePackage;
    }

    @Override
    public Class<e> getResultClazz() {
        return e.class;
    }

    @Override
    public String getJobName() {
        return "appx-preload-open";
    }
}

/*
 * Chooses which resource package an app's files are read from. A debuggable build whose scene
 * parameters carry debugInfo gets a local debug package; otherwise a TriverResourcePackage is
 * used. Each plugin gets its own TriverPluginResourcePackage.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.extension.PackageQueryPoint;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.triver.resource.debug.LocalDebugResourcePackage;
import com.alibaba.triver.utils.CommonUtils;

import java.util.Set;

public class PackageQueryExtension implements PackageQueryPoint {
    @Override
    public void onInitialized() {
        
    }

    @Override
    public void onFinalized() {
        
    }

    @Override
    public ResourcePackage getMainPackage(ResourceContext context) {
        // All three conditions must hold; without debugInfo, even a debug build uses the normal
        // package.
        if (CommonUtils.isApkDebug() && context.getSceneParams() != null && context.getSceneParams().getSerializable("debugInfo") != null) {
            return new LocalDebugResourcePackage(context.getAppId(), context);
        }
        return new TriverResourcePackage(context);
    }

    @Override
    public Set<ResourcePackage> getResourcePackages(ResourceContext context) {
        // No packages are supplied beyond the main package and the plugin packages.
        return null;
    }

    @Override
    public ResourcePackage createPluginPackage(PluginModel plugin, ResourceContext context) {
        return new TriverPluginResourcePackage(plugin, context);
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: gives the packages of an app.
package com.alibaba.ariver.resource.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.Set;

public interface PackageQueryPoint extends Extension {
    ResourcePackage getMainPackage(ResourceContext context);

    Set<ResourcePackage> getResourcePackages(ResourceContext context);

    ResourcePackage createPluginPackage(PluginModel plugin, ResourceContext context);
}

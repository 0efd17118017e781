// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a plugin's package, installed through RVPluginResourceManager.
package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;

public class PluginResourcePackage extends BaseResourcePackage {
    private final PluginModel pluginModel;

    public PluginResourcePackage(PluginModel pluginModel, ResourceContext resourceContext) {
        super(pluginModel != null ? pluginModel.getAppId() : null, resourceContext);
        this.pluginModel = pluginModel;
    }

    public PluginModel getPluginModel() {
        return pluginModel;
    }

    /** A plugin has no app info of its own. */
    @Override
    public AppModel getAppModel() {
        return null;
    }

    @Override
    public String version() {
        return pluginModel != null ? pluginModel.getVersion() : null;
    }

    /** No host is known for a plugin: its resources are kept under their entry names. */
    @Override
    protected String onlineHost() {
        return null;
    }

    @Override
    protected String getInstallPath() {
        return pluginModel != null ? RVProxy.get(RVPluginResourceManager.class).getInstallPath(pluginModel) : null;
    }
}

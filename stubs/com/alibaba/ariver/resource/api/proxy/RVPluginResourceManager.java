// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the plugin info and package store (the container's BasicPluginResourceManager implements it).
package com.alibaba.ariver.resource.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.PluginDownloadCallback;
import com.alibaba.ariver.resource.api.PluginInstallCallback;
import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.List;

public interface RVPluginResourceManager extends Proxiable {
    void savePluginModelList(List<PluginModel> models);

    PluginModel getRequiredPlugin(String appId, String pluginId);

    boolean isAvailable(List<PluginModel> models);

    void downloadPlugins(List<PluginModel> models, PluginDownloadCallback callback);

    void installPlugins(List<PluginModel> models, PluginInstallCallback callback);

    String getInstallPath(PluginModel model);
}

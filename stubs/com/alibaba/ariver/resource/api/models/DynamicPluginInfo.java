// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the plugins an app loaded at run time (kept as App data).
package com.alibaba.ariver.resource.api.models;

import java.util.List;

public class DynamicPluginInfo {
    private List<PluginModel> pluginModels;

    public DynamicPluginInfo() {
    }

    public DynamicPluginInfo(List<PluginModel> pluginModels) {
        this.pluginModels = pluginModels;
    }

    public List<PluginModel> getPluginModels() { return pluginModels; }
    public void setPluginModels(List<PluginModel> pluginModels) { this.pluginModels = pluginModels; }
}

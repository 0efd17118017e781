package com.alibaba.triver.resource;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.PluginModel;

/**
 * BasicPluginResourceManager counts down a latch on each listener call. downloadAppAsync should
 * therefore make one listener call per model, or the manager waits out its 15-second limit.
 */
public interface PluginResourceDelegate extends Proxiable {
    /**
     * Custom judgment method whether plugin resources can be used.
     * @param model used to judge whether the plugin is valid
     */
    boolean isAvailable(PluginModel model);

    /**
     * Custom synchronous download plugin resources.
     * @return the path of the plugin resources root path.
     */
    String downloadApp(PluginModel model);

    /**
     * Custom asynchronous download plugin resources.
     * @return the path of the plugin resources root path or null.
     */
    String downloadAppAsync(PluginModel model, PluginUpdateListener listener);

    /**
     * Resolves the storage path of the plugin described by the given PluginModel.
     * @return the path of the plugin resources root path.
     */
    String getInstallPath(PluginModel model);
}

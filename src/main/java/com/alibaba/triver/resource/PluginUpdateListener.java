/*
 * Callback pair: a plugin update succeeded, or failed with an error code and message.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.resource.api.models.PluginModel;

public interface PluginUpdateListener {

    void onPluginUpdated(PluginModel pluginModel);

    void onPluginUpdateFailed(PluginModel pluginModel, int errorCode, String msg);
}

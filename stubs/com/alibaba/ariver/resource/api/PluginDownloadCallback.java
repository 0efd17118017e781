// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the result of a plugin package download.
package com.alibaba.ariver.resource.api;

import com.alibaba.ariver.resource.api.models.PluginModel;

public interface PluginDownloadCallback {
    void onSuccess();

    void onSingleFailed(PluginModel pluginModel, int errorCode, String errorMsg);

    void onFailed(int errorCode, String errorMsg);
}

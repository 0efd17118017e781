// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the result of IAppUpdater.updatePlugin.
package com.alibaba.ariver.resource.api.appinfo;

import com.alibaba.ariver.resource.api.models.PluginModel;

public interface UpdatePluginCallback {
    void onSuccess(PluginModel pluginModel);

    void onError(UpdateAppException exception);
}

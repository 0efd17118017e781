// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the result of a plugin package install.
package com.alibaba.ariver.resource.api;

import android.util.Pair;

import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.List;

public interface PluginInstallCallback {
    /** Each installed plugin with its install path. */
    void onSuccess(List<Pair<PluginModel, String>> installed);

    void onSingleFailed(PluginModel pluginModel, int errorCode, String errorMsg);

    void onFailed(int errorCode, String errorMsg);
}

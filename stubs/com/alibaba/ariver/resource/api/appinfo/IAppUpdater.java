// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: fetches app and plugin infos (the container's AppInfoCenter implements it).
package com.alibaba.ariver.resource.api.appinfo;

public interface IAppUpdater {
    void updateApp(UpdateAppParam param, UpdateAppCallback callback);

    void updatePlugin(UpdatePluginParam param, UpdatePluginCallback callback);
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the JS worker of an app.
package com.alibaba.ariver.engine.api;

import android.os.Bundle;
import android.os.Handler;

public interface Worker {
    String getWorkerId();

    Handler getWorkerHandler();

    boolean isWorkerReady();

    void loadPlugin(String pluginId);

    void setStartupParams(Bundle startupParams);
}

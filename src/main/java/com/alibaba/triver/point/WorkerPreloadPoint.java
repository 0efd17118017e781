/*
 * Single-hook extension point that receives an App together with the Worker preloaded for it.
 */
package com.alibaba.triver.point;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * worker预加载点
 */
public interface WorkerPreloadPoint extends Extension {

    void onWorkerPreloaded(App app, Worker worker);
}

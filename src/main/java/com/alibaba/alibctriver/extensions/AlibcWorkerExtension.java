/*
 * Reacts to a preloaded mini-app worker by logging whether it reports itself ready. It changes no
 * state, and the initialise and finalise hooks are empty.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.triver.point.WorkerPreloadPoint;

public class AlibcWorkerExtension implements WorkerPreloadPoint {

    private static final String LOG_TAG = AlibcWorkerExtension.class.getSimpleName();

    @Override
    public void onWorkerPreloaded(App app, Worker worker) {
        // The worker is used without a null check, so the caller must pass a non-null worker.
        boolean workerReady = worker.isWorkerReady();
        AlibcLogger.i(LOG_TAG,"worker status" + ": " + workerReady);
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }

}

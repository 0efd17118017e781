/*
 * Turns a list of JSON prefetch configs into tasks through PrefetchTaskFactory and starts them,
 * returning whether any task was created. The single instance is built lazily by the holder class,
 * and the manager keeps no state of its own.
 */
package com.alibaba.triver.open.prefetch;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.open.prefetch.task.BasePrefetchTask;
import com.alibaba.triver.open.prefetch.task.PrefetchTaskFactory;

import java.util.ArrayList;
import java.util.List;

public class PrefetchManager  {
    private static final String TAG = "PrefetchManager";
    private static final int MAX_PREFETCH_TASKS = 5;

    private PrefetchManager() {

    }

    public static PrefetchManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean prefetch(String appId, List<JSONObject> prefetchConfigs,
                            PrefectchCallback callback, Object... filters) {
        if (prefetchConfigs != null && !prefetchConfigs.isEmpty()) {
            List<BasePrefetchTask> tasks = new ArrayList<>();
            for (JSONObject config : prefetchConfigs) {
                BasePrefetchTask task = PrefetchTaskFactory.create(appId, config, callback);
                if (task != null) {
                    tasks.add(task);
                }
            }

            if (tasks.isEmpty()) {
                return false;
            }

            // At most five tasks run. With seven valid configs, tasks 0 to 4 execute and the last
            // two are built but dropped. Each started task gets the same appId and filters, and
            // the callback was already given to the factory.
            List<BasePrefetchTask> subTasks = tasks.subList(0, Math.min(MAX_PREFETCH_TASKS, tasks.size()));
            for (BasePrefetchTask task : subTasks) {
                task.execute(appId, filters);
            }

            return true;
        }

        RVLogger.d(TAG, "no configs");
        return false;
    }

    private static class SingletonHolder {
        static final PrefetchManager INSTANCE = new PrefetchManager();
    }
}

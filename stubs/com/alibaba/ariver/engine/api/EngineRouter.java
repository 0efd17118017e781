// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the renders and workers of an engine, found by id.
package com.alibaba.ariver.engine.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EngineRouter {
    private final Map<String, Worker> mWorkers = new LinkedHashMap<>();
    private final List<Render> mRenders = new ArrayList<>();

    public synchronized void registerWorker(String workerId, Worker worker) {
        if (workerId != null && worker != null) {
            mWorkers.put(workerId, worker);
        }
    }

    public synchronized void unRegisterWorker(String workerId) {
        mWorkers.remove(workerId);
    }

    public synchronized Worker getWorkerById(String workerId) {
        if (workerId == null) {
            return getDefaultWorker();
        }
        Worker worker = mWorkers.get(workerId);
        return worker != null ? worker : getDefaultWorker();
    }

    /** The first registered worker. */
    public synchronized Worker getDefaultWorker() {
        return mWorkers.isEmpty() ? null : mWorkers.values().iterator().next();
    }

    public synchronized void pushRender(Render render) {
        if (render != null && !mRenders.contains(render)) {
            mRenders.add(render);
        }
    }

    public synchronized void removeRender(Render render) {
        mRenders.remove(render);
    }

    public synchronized Render getTopRender() {
        return mRenders.isEmpty() ? null : mRenders.get(mRenders.size() - 1);
    }

    public synchronized Render getRenderById(String renderId) {
        for (Render render : mRenders) {
            if (renderId != null && renderId.equals(render.getRenderId())) {
                return render;
            }
        }
        return null;
    }

    public synchronized void destroy() {
        mWorkers.clear();
        mRenders.clear();
    }
}

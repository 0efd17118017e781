/*
 * Keeps a process-wide set of WorkerListener objects and sends worker-created and worker-node
 * events to each of them. Registration and both dispatch methods are synchronized on the class, so
 * a registration from another thread waits until a dispatch finishes. A listener that throws is
 * logged and skipped, and the rest still run.
 */
package com.alibaba.triver.triver_worker.v8worker.listener;

import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.api.node.Node;

import java.util.HashSet;
import java.util.Set;

public class WorkerListenerRegistry {
    /**
     * Being a HashSet, it ignores a listener equal to one already registered, and the call order
     * is not fixed.
     */
    private static Set<WorkerListener> listeners = new HashSet<>();
    public synchronized static void register(WorkerListener listener) {
        listeners.add(listener);
    }
    public interface WorkerListener {
        void onWorkerCreated(Worker worker);
        void onWorkerNode(Worker worker, Node node);
    }

    public synchronized static void dispatchWorkerCreated(Worker worker) {
        for (WorkerListener listener: listeners) {
            // A null listener, which the set can hold once, is skipped.
            if (listener != null) {
                try {
                    listener.onWorkerCreated(worker);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized static void dispatchWorkerNode(Worker worker, Node node) {
        for (WorkerListener listener: listeners) {
            if (listener != null) {
                try {
                    listener.onWorkerNode(worker, node);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Runs a prefetch job off the caller's thread. execute first asks the subclass's isValid. It then
 * wraps runTask in a Runnable that logs start, end and elapsed milliseconds and catches any
 * Throwable, and hands it to the executor chosen by getExecutorType. Subclasses share the context
 * and callback given at construction, and report results through the callback from inside runTask.
 */
package com.alibaba.triver.open.prefetch.task;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.context.PrefetchContext;

public abstract class BasePrefetchTask<T extends PrefetchContext> {

    private static final String TAG = "PrefetchTask";

    /**
     * Task description bound by the factory; subclasses read its params and log its type.
     */
    T context;
    PrefectchCallback callback;

    BasePrefetchTask(T context, PrefectchCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns at once without running the work; when validation fails nothing is scheduled and the
     * callback is never invoked.
     */
    public final void execute(final String name, final Object... args) {
        if (!isValid(name)) {
            RVLogger.d(TAG, "task valid failed, type=" + context.type);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    RVLogger.d(TAG, "start task, type=" + context.type);
                    long start = System.currentTimeMillis();
                    runTask(name, args);
                    RVLogger.d(TAG, "end task, type=" + context.type + name + ", executeTime=" +
                            (System.currentTimeMillis() - start));
                } catch (Throwable e) {
                    // A failure escaping runTask is only logged here, so the callback hears
                    // nothing of it.
                    RVLogger.e(TAG, "execute ScheduleTask error, type=" + context.type, e);
                }
            }
        };
        RVProxy.get(RVExecutorService.class).getExecutor(getExecutorType()).execute(task);

    }

    /**
     * Defaults to the network pool; a subclass overrides this to move its work elsewhere, as the
     * image task does with the UI executor.
     */
    protected ExecutorType getExecutorType() {
        return ExecutorType.NETWORK;
    }

    protected abstract void runTask(String name, Object... args);

    protected abstract boolean isValid(String name, Object... args);

}

/*
 * Supplies the executors the framework asks for by ExecutorType. UI work is posted to the main
 * looper, and SYNC work runs inline on the caller. NORMAL and IDLE share one lazily built pool,
 * and every other type shares a second lazily built pool. Each task for a pooled type is wrapped
 * in PrioritizedRunnable, which lets the priority queues behind both pools order waiting tasks by
 * the ordinal of their type. A separate four-thread scheduled pool is also created on first use.
 */
package com.alibaba.triver.impl;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The executor service of Triver.
 */
public class TriverExecutorService implements RVExecutorService {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * The core size is clamped to the range 2..4. With 8 CPUs it is max(2, min(7, 4)) = 4. With 1
     * CPU it is max(2, min(0, 4)) = 2.
     */
    private static final int NORMAL_CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs this is 17; with 1 CPU it is 3.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final int IDLE_CORE_POOL_SIZE = 2;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private static final ThreadFactory NORMAL_THREAD_FACTORY;
    private static final ThreadFactory IDLE_THREAD_FACTORY;

    static {
        // The two factories give thread names different prefixes, "Triver #n" and "Triver ##n",
        // with separate counters, so the two pools can be told apart in thread dumps.
        NORMAL_THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger normalThreadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "Triver #" + normalThreadCounter.getAndIncrement());
            }
        };
        IDLE_THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger idleThreadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "Triver ##" + idleThreadCounter.getAndIncrement());
            }
        };
    }

    private ScheduledThreadPoolExecutor scheduledExecutor;
    private Executor normalExecutor;
    private Executor idleExecutor;

    /**
     * The capacities are only initial sizes, because PriorityBlockingQueue grows as needed. Offers
     * therefore never fail, so tasks wait in the queue instead of making ThreadPoolExecutor start
     * threads beyond the core size.
     */
    private final BlockingQueue<Runnable> normalQueue = new PriorityBlockingQueue<Runnable>(256);
    private final BlockingQueue<Runnable> idleQueue = new PriorityBlockingQueue<Runnable>(128);

    private Handler mainHandler;
    private Executor syncExecutor;
    private Executor uiExecutor;

    /**
     * The main Handler is bound to the main looper once here, so the UI executor posts there from
     * any calling thread.
     */
    public TriverExecutorService() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        syncExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        };
        uiExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };
    }

    @Override
    public Executor getExecutor(final ExecutorType executorType) {
        if (executorType == ExecutorType.UI) {
            return uiExecutor;
        }
        if (executorType == ExecutorType.SYNC) {
            return syncExecutor;
        }
        Executor executor;
        // NORMAL requests are served by the idle pool too, so the normal pool below serves only
        // the other executor types.
        if (executorType == ExecutorType.NORMAL || executorType == ExecutorType.IDLE) {
            if (idleExecutor == null) {
                synchronized (this) {
                    if (idleExecutor == null) {
                        // The idle pool's maximum is half the overall maximum, but never less than
                        // its core size of 2. With 8 CPUs, 17 / 2 = 8. With 1 CPU, 3 / 2 = 1,
                        // which is raised to 2.
                        int gMaximumPoolSize = MAX_POOL_SIZE / 2;
                        if (gMaximumPoolSize < IDLE_CORE_POOL_SIZE) {
                            gMaximumPoolSize = IDLE_CORE_POOL_SIZE;
                        }
                        idleExecutor = new ThreadPoolExecutor(IDLE_CORE_POOL_SIZE, gMaximumPoolSize,
                                KEEP_ALIVE_SECONDS,
                                TimeUnit.SECONDS, idleQueue, IDLE_THREAD_FACTORY);
                    }
                }
            }
            executor = idleExecutor;
        } else {
            if (normalExecutor == null) {
                synchronized (this) {
                    if (normalExecutor == null) {
                        int gMaximumPoolSize = MAX_POOL_SIZE;
                        if (gMaximumPoolSize < NORMAL_CORE_POOL_SIZE) {
                            gMaximumPoolSize = NORMAL_CORE_POOL_SIZE;
                        }
                        normalExecutor = new ThreadPoolExecutor(NORMAL_CORE_POOL_SIZE,
                                gMaximumPoolSize,
                                KEEP_ALIVE_SECONDS,
                                TimeUnit.SECONDS, normalQueue, NORMAL_THREAD_FACTORY);
                    }
                }
            }
            executor = normalExecutor;
        }
        // A new wrapper is returned on each call. It tags every submitted task with the requested
        // type, so tasks of different types sent to the same pool are ordered by that type in its
        // queue.
        return new Executor() {

            @Override
            public void execute(Runnable command) {
                PrioritizedRunnable pRunnable = new PrioritizedRunnable(command, executorType);
                executor.execute(pRunnable);
            }
        };
    }

    @Override
    public ScheduledThreadPoolExecutor getScheduledExecutor() {
        if (scheduledExecutor == null) {
            synchronized (this) {
                if (scheduledExecutor == null) {
                    // The pool is built once, on first request, under the instance lock, and the
                    // same instance is returned afterwards.
                    scheduledExecutor = new ScheduledThreadPoolExecutor(4);
                }
            }
        }
        return scheduledExecutor;
    }

    @Override
    public String getCurrentScheduleType() {
        // Only the main thread is recognised; any other thread, including pool threads, reports
        // "UNKNOW".
        if (ExecutorUtils.isMainThread()) {
            return "UI";
        }
        return "UNKNOW";
    }

    /**
     * Wrapper that makes tasks Comparable. PriorityBlockingQueue needs this, and it serves the
     * lowest value first.
     */
    private static class PrioritizedRunnable implements Comparable, Runnable {

        private ExecutorType type;
        private Runnable task;

        @Override
        public int compareTo(Object another) {
            return comparePriority((PrioritizedRunnable) another);
        }

        public ExecutorType getType() {
            return type;
        }

        PrioritizedRunnable(Runnable task, ExecutorType type) {
            this.type = type;
            this.task = task;
        }

        /**
         * A null type sorts ahead of everything. Otherwise the lower enum ordinal runs first.
         * Equal types compare as 0, and PriorityBlockingQueue keeps no submission order among
         * tasks that compare as 0.
         */
        public int comparePriority(PrioritizedRunnable another) {
            if (this.type == null) {
                return -1;
            } else if (another.type == null) {
                return 1;
            } else if (this.type.equals(another.type)) {
                return 0;
            }
            return this.type.ordinal() - another.type.ordinal();
        }

        @Override
        public void run() {
            task.run();
        }
    }
}

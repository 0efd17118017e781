// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: runs work on the main thread or on the registered RVExecutorService.
package com.alibaba.ariver.kernel.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorUtils {

    private static volatile Handler sMainHandler;
    private static volatile ExecutorService sFallback;

    private ExecutorUtils() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static Handler mainHandler() {
        if (sMainHandler == null) {
            synchronized (ExecutorUtils.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    /** Runs at once when already on the main thread, else posts to it. */
    public static void runOnMain(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    public static void runOnMain(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            mainHandler().postDelayed(runnable, delayMillis);
        }
    }

    /** Runs at once when off the main thread, else hands it to the executor of that type. */
    public static void runNotOnMain(ExecutorType type, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (!isMainThread()) {
            runnable.run();
        } else {
            execute(type, runnable);
        }
    }

    public static void execute(ExecutorType type, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (type == null || type == ExecutorType.SYNC) {
            runnable.run();
            return;
        }
        if (type == ExecutorType.UI) {
            mainHandler().post(runnable);
            return;
        }
        Executor executor = null;
        RVExecutorService service = RVProxy.get(RVExecutorService.class, true);
        if (service != null) {
            executor = service.getExecutor(type);
        }
        if (executor == null) {
            executor = fallback();
        }
        executor.execute(runnable);
    }

    private static Executor fallback() {
        if (sFallback == null) {
            synchronized (ExecutorUtils.class) {
                if (sFallback == null) {
                    sFallback = Executors.newCachedThreadPool();
                }
            }
        }
        return sFallback;
    }
}

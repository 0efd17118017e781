/*
 * Dispatches runnables by type, and any delay is always counted on the main looper.
 */
package com.callato.mfhk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work by type: 1 on a worker thread, 2 on the main thread.
 */
public final class ThreadUtil {

    /**
     * The cached pool reuses idle threads and adds a thread when none is free.
     */
    private static final ExecutorService sWorker = Executors.newCachedThreadPool();
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public static void post(int type, Runnable runnable) {
        postDelayed(type, runnable, 0L);
    }

    public static void postDelayed(int type, Runnable runnable, long delay) {
        // Any type other than 2 goes to the worker pool. A delayed worker task first waits on the
        // main handler and is then handed to the pool, e.g. postDelayed(1, r, 500) runs r on a
        // worker after about 500 ms.
        if (type == 2) {
            sMain.postDelayed(runnable, delay);
        } else if (delay <= 0) {
            sWorker.execute(runnable);
        } else {
            sMain.postDelayed(() -> sWorker.execute(runnable), delay);
        }
    }

}

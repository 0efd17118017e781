package com.alibaba.baichuan.trade.common.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One executor per type: UI posts to the main looper, NORMAL is a small pool, IO a single thread.
 */
public class ExecutorManager {

    private static final Executor UI = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Tasks run on the main thread in posting order, after the caller returns.
            handler.post(command);
        }
    };
    private static final ExecutorService NORMAL = Executors.newFixedThreadPool(4);
    /**
     * One thread, so IO tasks run one at a time in submission order.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    public static Executor getTaskExecutor(ExecutorType type) {
        if (type == ExecutorType.UI) {
            return UI;
        }
        // Any other type, null included, gets NORMAL.
        return type == ExecutorType.IO ? IO : NORMAL;
    }
}

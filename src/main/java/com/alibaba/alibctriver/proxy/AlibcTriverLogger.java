/*
 * Adapts the Ariver RVLogger proxy to TLog. Each call captures its tag, message and throwable in a
 * Runnable and passes it to AlibcLogger.runOnLogThread, so the write happens on the log thread
 * rather than the caller's. d and debug both map to TLog.logd, e maps to loge and w to logw.
 */
package com.alibaba.alibctriver.proxy;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.baichuan.log.TLog;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

public class AlibcTriverLogger implements RVLogger.Proxy {
    @Override
    public void d(final String tag, final String msg) {
        // The parameters are final so the anonymous Runnable can capture them.
        AlibcLogger.runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.logd(tag, msg);
            }
        });

    }

    @Override
    public void e(final String tag, final String msg, final Throwable tr) {
        AlibcLogger.runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.loge(tag, msg, tr);
            }
        });
    }

    @Override
    public void debug(final String tag, final String msg) {
        AlibcLogger.runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.logd(tag, msg);
            }
        });
    }

    @Override
    public void w(final String tag, final String msg, final Throwable tr) {
        AlibcLogger.runOnLogThread(new Runnable() {
            @Override
            public void run() {
                TLog.logw(tag, msg, tr);
            }
        });
    }
}

/*
 * Routes RVLogger output to TLog when that class can be loaded, and prefixes every tag with the
 * module name. When TLog is absent, every call does nothing.
 */
package com.alibaba.triver.impl;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.baichuan.log.TLog;

public class TriverLogProxyImpl implements RVLogger.Proxy {
    public static final String TLOG_MODULE = "Triver";
    private static boolean enabled = false;

    static {
        try {
            Class.forName("com.alibaba.baichuan.log.TLog");
            // Found once when the class is initialised; no method retries the lookup later.
            enabled = true;
        } catch (ClassNotFoundException e) {
            enabled = false;
        }
    }

    @Override
    public void debug(String tag, String msg) {
        if (enabled) {
            // Tags become "Triver." plus the caller's tag; for example "Page" is logged under
            // "Triver.Page".
            TLog.logd(TLOG_MODULE + "." + tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        if (enabled) {
            TLog.loge(TLOG_MODULE + "." + tag, msg, e);
        }
    }

    @Override
    public void w(String tag, String msg, Throwable e) {
        if (enabled) {
            TLog.logw(TLOG_MODULE + "." + tag, msg, e);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (enabled) {
            TLog.loge(TLOG_MODULE + "." + tag, msg);
        }
    }

}

/*
 * Holds process-wide static SDK state that other classes read through static getters: the
 * Application, app key, utdid, environment, and the debug and error-log switches. Turning debug on
 * or off also forwards the switch to the AlibcMtop and AlibcUserTracker singletons. The log-file
 * path is exposed only once TLogInitializer reports init state 2.
 */
package com.alibaba.baichuan.trade.common;

import android.app.Application;

import com.alibaba.baichuan.log.TLogInitializer;
import com.alibaba.baichuan.trade.common.model.Environment;
import com.alibaba.baichuan.trade.common.mtop.AlibcMtop;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;

/**
 * 公用的全局变量和信息
 */

public class AlibcBaseTradeCommon {
    public static String ttid;
    /**
     * Filled by AlibcTradeCommon.init only when the UT device class is found, and null otherwise.
     */
    protected static String utdid;

    public static Application context;

    public static String isvVersion = "1.0.0";
    public static final String sdkVersion = "5.0.1.9";

    private static boolean debugEnabled = false;
    private static boolean errorLogEnabled = true;

    protected static Environment environment = Environment.ONLINE;
    /**
     * Copied from AlibcSecurityGuard during AlibcTradeCommon.init after the security stage
     * succeeds, and null before that.
     */
    protected static String appKey;

    public static void setIsvVersion(String isvVer) {
        isvVersion = isvVer;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void turnOnDebug() {
        debugEnabled = true;
        AlibcMtop.getInstance().turnOnDebug();
        AlibcUserTracker.getInstance().turnOnDebug();
    }

    public static String getLogFilePath() {
        // Returns null for every other init state, so callers must handle a missing path.
        return TLogInitializer.getInstance().getInitState() == 2 ? TLogInitializer.getInstance().getFileDir() : null;
    }

    public static void turnOffDebug() {
        debugEnabled = false;
        AlibcMtop.getInstance().turnOffDebug();
        AlibcUserTracker.getInstance().turnOffDebug();
    }

    public static boolean printErrorLog() {
        return errorLogEnabled;
    }

    public static void closeErrorLog() {
        errorLogEnabled = false;
    }

    public static void openErrorLog() {
        errorLogEnabled = true;
    }

    public static Environment getEnvironment() {
        return environment;
    }

    public static void setEnvironment(Environment newEnv) {
        environment = newEnv;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getUtdid() {
        return utdid;
    }
}

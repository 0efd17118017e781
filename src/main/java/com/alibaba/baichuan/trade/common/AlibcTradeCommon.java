/*
 * Runs shared SDK start-up in a fixed order: security, then UT, then mtop, then TLog. It stops at
 * the first failure among the first three stages and reports one AlibcTradeCommonResult. Each
 * stage is timed: a failure writes an error record through AlibcLogger with cost, code and
 * message, while a success logs the cost and also stores it in the caller's JSON. The synchronous
 * init fills the inherited static context, utdid and appKey, which later stages read. The callback
 * overload runs that init on a background executor and reports back on the UI executor.
 */
package com.alibaba.baichuan.trade.common;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.baichuan.log.LogLevel;
import com.alibaba.baichuan.log.TLogInitializer;
import com.alibaba.baichuan.trade.common.callback.AlibcCommonInitCallback;
import com.alibaba.baichuan.trade.common.constants.AlibcCommonConstant;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.executor.ExecutorType;
import com.alibaba.baichuan.trade.common.mtop.AlibcMtop;
import com.alibaba.baichuan.trade.common.security.AlibcSecurityGuard;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

public class AlibcTradeCommon extends AlibcBaseTradeCommon {

    private static final String logTag = "AlibcTradeCommon";

    /**
     * Running outcome of init: result holds one of the three codes, and errCode/errMsg are set
     * only when a stage fails or parameters are invalid.
     */
    public static class AlibcTradeCommonResult {
        public static final int COMMON_INIT_SUCCESS = 0;
        public static final int COMMON_INIT_FAIL = 1;
        public static final int COMMON_INIT_AD = 2;

        public int result = COMMON_INIT_SUCCESS;
        public int errCode;
        public String errMsg;
    }

    /**
     * 公共sdk初始化，包括安全，ut和mtop
     * <p>
     * AlibcBaseTradeCommon.context
     */
    public static AlibcTradeCommonResult init(Application app, JSONObject baseLaunchJson) {
        // Starts as COMMON_INIT_SUCCESS with errCode 0 and errMsg null, and each stage then
        // overwrites result.
        AlibcTradeCommonResult tradeCommonResult = new AlibcTradeCommonResult();
        String aliSdkVersion = AlibcTradeCommon.sdkVersion;
        //防止获取不到全局环境变量
        if (app == null || TextUtils.isEmpty(aliSdkVersion)) {
            tradeCommonResult.errCode = AlibcCommonConstant.PARAM_INVALID_CODE;
            tradeCommonResult.errMsg = AlibcCommonConstant.PARAM_INVALID_MSG;
            return tradeCommonResult;
        }
        // Stored before any stage runs because UTDevice and the TLog builder read the static
        // context, not the parameter.
        context = app;

        long securityInitTime = System.currentTimeMillis();
        //安全sdk初始化
        AlibcSecurityGuard.SecurityResult securityResult = AlibcSecurityGuard.getInstance().init();
        if (securityResult.result == AlibcTradeCommonResult.COMMON_INIT_FAIL) {
            tradeCommonResult.errCode = securityResult.errCode;
            tradeCommonResult.errMsg = securityResult.errMsg;
        }
        // The security result is copied whatever it is, so a code such as COMMON_INIT_AD continues
        // to the UT stage, where it is replaced.
        tradeCommonResult.result = securityResult.result;
        long securityInitFinishTime = System.currentTimeMillis();

        /**
         * 错误上报
         */
        long securityCostTime = securityInitFinishTime - securityInitTime;
        if (tradeCommonResult.result == AlibcTradeCommonResult.COMMON_INIT_FAIL) {
            Map<String, String> initMap = new HashMap<>();
            initMap.put("cost", securityCostTime + "ms");
            initMap.put("errorCode", String.valueOf(tradeCommonResult.errCode));
            initMap.put("errorMsg", tradeCommonResult.errMsg);

            AlibcLogger.saveLog(AlibcCommonConstant.GROUP, "SECURITY_INIT_FAIL"
                , "SECURITY_SDK_INIT", "security init fail", initMap, AlibcCommonConstant.LOG_STATUS_ERROR);

            // Returning here skips the utdid, appKey, UT, mtop and TLog setup, and leaves
            // baseLaunchJson untouched.
            return tradeCommonResult;
        } else {
            Map<String, String> initMap = new HashMap<>();
            initMap.put("cost", securityCostTime + "ms");
            AlibcLogger.saveLog(AlibcCommonConstant.GROUP, "SECURITY_INIT_SUCCESS"
                , "SECURITY_SDK_INIT", "security init success", initMap, AlibcCommonConstant.LOG_STATUS_NORMAL);

            // baseLaunchJson must be non-null from here on. Each stage adds its cost as a
            // millisecond string, for example security_cost mapped to "12".
            baseLaunchJson.put("security_cost", String.valueOf(securityCostTime));
        }

        //utdid
        if(AlibcCommonUtils.verifySdkExist("com.ut.device.UTDevice", "ut_sdk")){
            // Without the UT SDK, utdid keeps its earlier value (null on the first run) and is
            // passed to TLog that way.
            utdid = UTDevice.getUtdid(AlibcTradeCommon.context);
        }

        // app Key
        appKey = AlibcSecurityGuard.getInstance().getAppKey();

        long utInitTime = System.currentTimeMillis();
        //ut初始化
        AlibcUserTracker.AlibcUserTrackerResult utResult = AlibcUserTracker.getInstance().init();
        // A null UT result is treated as failure, and result is set to COMMON_INIT_FAIL here,
        // so the fail branch below runs.
        if (utResult != null && utResult.result != AlibcTradeCommonResult.COMMON_INIT_FAIL) {
            // Trace: security 2, UT 0 and mtop 0 give a final result of 0, because each
            // non-failing stage replaces the previous code.
            tradeCommonResult.result = utResult.result;
        } else {
            tradeCommonResult.result = AlibcTradeCommonResult.COMMON_INIT_FAIL;
            tradeCommonResult.errCode = AlibcCommonConstant.UT_INIT_FAIL_ERROR_CODE;
            tradeCommonResult.errMsg = AlibcCommonConstant.UT_INIT_FAIL_ERROR_MSG;
        }
        long utInitFinishTime = System.currentTimeMillis();

        long utInitCostTime = utInitFinishTime - utInitTime;
        if (tradeCommonResult.result == AlibcTradeCommonResult.COMMON_INIT_FAIL) {
            Map<String, String> initMap = new HashMap<>();
            initMap.put("cost", utInitCostTime + "ms");
            initMap.put("errorCode", String.valueOf(tradeCommonResult.errCode));
            initMap.put("errorMsg", tradeCommonResult.errMsg);

            AlibcLogger.saveLog(AlibcCommonConstant.GROUP, "UT_INIT_FAIL"
                , "UT_SDK_INIT", "ut init fail", initMap, AlibcCommonConstant.LOG_STATUS_ERROR);

            // A failed UT stage returns with errCode 200 and skips mtop and TLog.
            return tradeCommonResult;
        } else {
            Map<String, String> initMap = new HashMap<>();
            initMap.put("cost", utInitCostTime + "ms");
            AlibcLogger.saveLog(AlibcCommonConstant.GROUP, "UT_INIT_SUCCESS"
                , "UT_SDK_INIT", "ut init success", initMap, AlibcCommonConstant.LOG_STATUS_NORMAL);

            baseLaunchJson.put("ut_cost", String.valueOf(utInitCostTime));
        }

        //mtop初始化
        long mtopInitTime = System.currentTimeMillis();
        // Same rule as the UT step: a non-null, non-failing result replaces the running
        // result code; otherwise it becomes COMMON_INIT_FAIL.
        AlibcMtop.MtopInitResult mtopResult = AlibcMtop.getInstance().init();
        if (mtopResult != null && mtopResult.result != AlibcTradeCommonResult.COMMON_INIT_FAIL) {
            tradeCommonResult.result = mtopResult.result;
        } else {
            tradeCommonResult.result = AlibcTradeCommonResult.COMMON_INIT_FAIL;
            tradeCommonResult.errCode = AlibcCommonConstant.MTOP_INIT_FAIL_ERROR_CODE;
            tradeCommonResult.errMsg = AlibcCommonConstant.MTOP_INIT_FAIL_ERROR_MSG;
        }
        long mtopInitFinishTime = System.currentTimeMillis();

        long mtopInitCostTime = mtopInitFinishTime - mtopInitTime;
        if (tradeCommonResult.result == AlibcTradeCommonResult.COMMON_INIT_FAIL) {
            Map<String, String> initMap = new HashMap<>();
            initMap.put("cost", mtopInitCostTime + "ms");
            initMap.put("errorCode", String.valueOf(tradeCommonResult.errCode));
            initMap.put("errorMsg", tradeCommonResult.errMsg);

            AlibcLogger.saveLog(AlibcCommonConstant.GROUP, "MTOP_INIT_FAIL"
                , "MTOP_SDK_INIT", "mtop init fail", initMap, AlibcCommonConstant.LOG_STATUS_ERROR);

            // A failed mtop stage returns with errCode 300, and TLog is never started.
            return tradeCommonResult;
        } else {
            Map<String, String> initMap = new HashMap<>();
            initMap.put("cost", mtopInitCostTime + "ms");
            AlibcLogger.saveLog(AlibcCommonConstant.GROUP, "MTOP_INIT_SUCCESS"
                , "MTOP_SDK_INIT", "mtop init success", initMap, AlibcCommonConstant.LOG_STATUS_NORMAL);

            baseLaunchJson.put("mtop_cost", String.valueOf(mtopInitCostTime));
        }

        // The TLog outcome is not checked: its time is recorded, and the mtop result is returned
        // unchanged.
        long tlogInitTime = System.currentTimeMillis();

        // Installs the fixed public key on the TLogInitializer singleton before the builder chain
        // calls init.
        TLogInitializer.getInstance().changeRsaPublishKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCeRP3+TkDD5u9Y/XLEGvjvUZKCx6uhcH83BrsMAqDtYB+ixUqAlOYRme4IIisnavuIlnAqJBKxdrIKFu8eR03refR+YmWUE80e4IkxPj9RamwtxWOu6ETRRVWubo4Yg8cuSNWGt2LLWcZ53XsNiJRW2iCVVZRIooHA798orl6eiwIDAQAB");
        // appKey and utdid come from the earlier stages, and the app's package name is passed
        // alongside them.
        TLogInitializer.getInstance().builder(AlibcTradeCommon.context, LogLevel.ALL, AlibcCommonConstant.GROUP
            , AlibcTradeCommon.context.getPackageName(), AlibcBaseTradeCommon.appKey, AlibcTradeCommon.sdkVersion)
            .setApplication(AlibcTradeCommon.context)
            .setSecurityKey("YOUR_TLOG_SECURITY_KEY")
            .setUtdid(utdid)
            .init();

        long tlogInitFinishTime = System.currentTimeMillis();
        baseLaunchJson.put("tlog_cost", String.valueOf(tlogInitFinishTime - tlogInitTime));

        return tradeCommonResult;
    }

    /**
     * 公共sdk初始化，包括安全，ut和mtop
     * <p>
     * AlibcBaseTradeCommon.context
     * <p>
     * 全局通用callback
     */
    public static synchronized void init(final Application app, final AlibcCommonInitCallback callback) {
        // The lock only covers submitting the task. The init work runs later on the NORMAL
        // executor without the lock, so initialization itself is not serialized.
        ExecutorManager.getTaskExecutor(ExecutorType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                // A fresh timing JSON is created for each run and discarded after init, so the
                // costs never reach the callback.
                final JSONObject baseLaunchJson = new JSONObject();
                final AlibcTradeCommonResult commonResult = init(app, baseLaunchJson);

                // Only an exact COMMON_INIT_SUCCESS reaches onSuccess. Any other code, including
                // 2, goes to onFailure with whatever errCode and errMsg were set, for example 0
                // and null when mtop returns 2.
                if (commonResult.result == AlibcTradeCommonResult.COMMON_INIT_SUCCESS) {
                    ExecutorManager.getTaskExecutor(ExecutorType.UI).execute(new Runnable() {
                        @Override
                        public void run() {
                            AlibcLogger.i(logTag, "common init success");
                            // Callbacks run on the UI executor. callback must be non-null, or the
                            // call throws there rather than in init.
                            callback.onSuccess();
                        }
                    });
                } else {
                    ExecutorManager.getTaskExecutor(ExecutorType.UI).execute(new Runnable() {
                        @Override
                        public void run() {
                            AlibcLogger.e(logTag, "common init fail");
                            callback.onFailure(commonResult.errCode, commonResult.errMsg);
                        }
                    });

                }
            }
        });
    }

    /**
     * 校验
     */
    public static boolean checkCommon() {

        boolean paramsMiss = false;
        // context is set before the security stage, so this returns true even after a later stage
        // fails. It only proves the parameter check was passed.
        if (context == null || TextUtils.isEmpty(AlibcTradeCommon.sdkVersion)) {
            paramsMiss = true;
        }

        return !paramsMiss;
    }
}

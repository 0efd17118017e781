/*
 * Runs full SDK initialisation on the calling thread: it registers and starts the common module,
 * then runs AlibcTradeBaseBiz.init, and finally stores the TTID in AlibcTradeCommon.ttid. When a
 * stage fails, its code and message are copied into a fresh result, which is returned at once;
 * timings go into stageMap under common_cost and biz_cost.
 */
package com.renvoro.nb_trade.core;

import android.app.Application;

import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class AlibcTradeBiz extends AlibcTradeBaseBiz{

    private static final String logTag = AlibcTradeBiz.class.getSimpleName();
    /**
     * SDK初始化接口
     *
     * @param application application
     * @param extParams 扩展参数
     * @param stageMap 耗时打点
     * @return AlibcTradeBizResult
     */
    public static AlibcTradeBizResult init(final Application application, final Map<String, Object> extParams, JSONObject stageMap) {
        AlibcTradeBizResult tradeBizResult = new AlibcTradeBizResult();
        AlibcTradeCommon.AlibcTradeCommonResult commonInitResult = new AlibcTradeCommon.AlibcTradeCommonResult();
        long startCommonInitTime = System.currentTimeMillis();
        // Common init runs only when registration doesn't return 1; otherwise it is skipped and
        // commonInitResult keeps its default-constructed values, which the final check then
        // judges.
        if (1 != AlibcSdkManager.getInstance().registerSDK("common_sdk", "com.alibaba.baichuan.trade.common.AlibcTradeCommon").result) {
            commonInitResult = AlibcTradeCommon.init(application, stageMap);
            // For common init, result 1 means failure, and its code and message are passed up
            // unchanged.
            if (commonInitResult.result == 1) {
                tradeBizResult.errCode = commonInitResult.errCode;
                tradeBizResult.errMsg = commonInitResult.errMsg;
                return tradeBizResult;
            } else {
                AlibcLogger.i(logTag, "common init success: 耗时 = " + (System.currentTimeMillis() - startCommonInitTime));
                stageMap.put("common_cost", String.valueOf((System.currentTimeMillis() - startCommonInitTime)));
            }
        }


        long startInitTime = System.currentTimeMillis();
        AlibcTradeBizResult bizInitResult = AlibcTradeBaseBiz.init(extParams, stageMap);
        if (!bizInitResult.isSuccess) {
            tradeBizResult.errCode = bizInitResult.errCode;
            tradeBizResult.errMsg = bizInitResult.errMsg;
            return tradeBizResult;
        } else {
            AlibcLogger.i(logTag, "biz init success: 耗时 = " + (System.currentTimeMillis() - startInitTime));
            stageMap.put("biz_cost", String.valueOf((System.currentTimeMillis() - startInitTime)));
        }

        // Set only after base init succeeded, using whatever channel is set at this moment.
        AlibcTradeCommon.ttid = AlibcTradeBaseBiz.getTTID();

        // Success also needs commonInitResult.result to be 0; any other value, such as one left
        // over from a skipped common init, gives code -1 with the message for an unknown error.
        if (commonInitResult.result == 0 && bizInitResult.isSuccess) {
            tradeBizResult.isSuccess = true;
            AlibcLogger.i(logTag, "biz init success");
        } else {
            tradeBizResult.errCode = -1;
            tradeBizResult.errMsg = "未知错误";
        }

        return tradeBizResult;
    }
}

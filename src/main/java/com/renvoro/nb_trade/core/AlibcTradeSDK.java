/*
 * Public asynchronous entry point for SDK start-up. On the caller's thread it checks the process
 * and a one-time guard and marks init as started. It then hands AlibcTradeBiz.init to a background
 * executor and reports the outcome through the callback together with a timing map.
 */
package com.renvoro.nb_trade.core;

import android.app.Application;

import com.alibaba.alibcprotocol.route.proxy.IAlibcToolProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.executor.ExecutorType;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.callback.AlibcTradeInitCallback;
import com.renvoro.nb_trade.model.InitResult;
import com.renvoro.nb_trade.utils.AlibcBizUtils;

import java.util.Map;

public class AlibcTradeSDK extends SdkInitializer {

    private static final String logTag = AlibcTradeSDK.class.getSimpleName();
    /**
     * SDK初始化接口
     */
    public synchronized static void asyncInit(final Application application, final Map<String, Object> params, final AlibcTradeInitCallback callback) {
        try {
            // Only the process whose name equals the package name may initialise; any other
            // process gets code 1500 right away.
            if (!application.getPackageName().equals(AlibcBizUtils.getProcessName(application))) {
                callback.onFailure(1500, "SDK NOT INITIALIZED");
                return;
            }

            //防止多次init
            if (!shouldInit(callback)) {
                return;
            }
            // State 1 is set before the task is queued, so a call arriving while init runs finds
            // it already in initState.
            initState.setState(1);

            // startTime is taken before queuing, so costTime includes the time the task waited in
            // the executor.
            final long startTime = System.currentTimeMillis();
            AlibcProxy.get(IAlibcToolProxy.class).startTraceLogcat(application);
            //执行耗时任务，放到线程池里面执行，避免卡主线程
            ExecutorManager.getTaskExecutor(ExecutorType.NORMAL).execute(new Runnable() {
                @Override
                public void run() {
                    //创建耗时打点对象
                    JSONObject stageMap = new JSONObject();
                    AlibcTradeBaseBiz.AlibcTradeBizResult tmpInitResult = AlibcTradeBiz.init(application, params, stageMap);
                    stageMap.put("costTime", String.valueOf((System.currentTimeMillis() - startTime)));
                    if (tmpInitResult.isSuccess) {
                        notifyInitSuccess(callback, stageMap);
                    } else {
                        // The failure is also stored in the inherited initResult field before the
                        // callback is notified.
                        initResult = InitResult.newFailureResult(tmpInitResult.errCode, tmpInitResult.errMsg);
                        notifyInitFailure(callback, initResult, stageMap);
                    }
                }
            });
        } catch (Exception e) {
            // Catches only exceptions raised before or while queuing; anything thrown inside run()
            // happens on the executor thread and never reaches this handler.
            callback.onFailure(1700, "SDK INITIAL_EXCEPTION");
            AlibcLogger.e(logTag, "init exception: " + e.getMessage());
        }
    }

}

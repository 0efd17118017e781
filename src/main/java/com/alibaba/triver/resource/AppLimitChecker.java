/*
 * Fetches an app's open-limit result in the background and lets a caller wait a bounded time for
 * it. fetchAppLimit must come first: it creates the latch and queues the request on the URGENT
 * executor, which stores the response's success data and releases the latch. getResultSync then
 * waits up to the configured milliseconds and returns whatever result holds, which stays null on
 * timeout. The static helpers read that JSON to test for a limit and to build a PrepareException.
 */
package com.alibaba.triver.resource;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.request.limit.AppOpenLimitClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AppLimitChecker {

    /**
     * Null until fetchAppLimit runs; in that case getResultSync returns null without waiting.
     */
    private CountDownLatch latch = null;
    private JSONObject result;

    public AppLimitChecker() {
    }

    public void fetchAppLimit(final String appId) {
        latch = new CountDownLatch(1);
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.URGENT).execute(new Runnable() {
            @Override
            public void run() {
                AppOpenLimitClient appOpenLimitClient = new AppOpenLimitClient();
                CommonResponse response = appOpenLimitClient.execute(new AppOpenLimitClient.AppOpenLimitParam(appId, null));
                // Stored before countDown, so a waiter released by the latch sees the value.
                result = (JSONObject)response.successData;
                latch.countDown();
            }
        });
    }

    public synchronized JSONObject getResultSync() {
        // When the switch closes the limit check, the caller gets null, and isAppLimited(null) is
        // false.
        if (TROrangeController.closeAppLimit()) {
            return null;
        }
        if (latch == null) {
            return null;
        }
        //等待请求结束或超时后继续
        try {
            // Timeout and interruption both fall through: the method returns result as it is,
            // which is null if the request has not finished.
            latch.await(TROrangeController.getAppLimitWaitMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            RVLogger.e("AppLimitChecker", "getResultSync await error", e);
        }
        return result;
    }

    public static boolean isAppLimited(JSONObject result) {
        if (result == null) {
            return false;
        }
        String errorCode = result.getString("errorCode");
        // Only an errorCode of exactly "305" counts; a missing code or any other value is not a
        // limit.
        return TextUtils.equals(errorCode, "305");
    }

    public static PrepareException toPrepareException(JSONObject result) {
        if (result == null) {
            return null;
        }
        String errorCode = result.getString("errorCode");
        String errorMsg = result.getString("errorMsg");
        String errorInfo = result.getString("errorInfo");
        String errorSubInfo = result.getString("errorSubInfo");

        Map<String, String> extras= new HashMap<>();
        extras.put("errorInfo", errorInfo);
        extras.put("errorSubInfo", errorSubInfo);
        // errorInfo and errorSubInfo travel as extras of the wrapped UpdateAppException, and its
        // code and message are copied onto the PrepareException.
        UpdateAppException e = new UpdateAppException(errorCode, errorMsg, extras);
        return new PrepareException(e.getCode(), e.getMessage(), e);
    }

}

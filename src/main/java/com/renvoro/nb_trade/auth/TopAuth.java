/*
 * Authorization runs in two steps. showAuthDialog shows a confirmation dialog, and only its
 * positive button calls requestToken, which sends the app key in the token request. Outcomes reach
 * AuthCallback as onSuccess with the token and expiry as text, or as onError with a code. The
 * codes are "-1" for no usable activity, "-2" for declined, "-3" for no token in the answer, or
 * the network's own error code.
 */
package com.renvoro.nb_trade.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alibaba.alibcprotocol.business.TopAuthBusiness;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.executor.ExecutorType;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.callback.AuthCallback;

import java.util.Map;

/**
 * Open-platform authorization: asks the user's consent in a dialog, then has the gateway generate
 * an access token for the app key. Results come back on the main thread.
 */
public class TopAuth {

    public static void showAuthDialog(final Activity activity, int iconId, String appName, final AuthCallback callback) {
        // A live activity is needed to show the dialog; this error callback runs on the caller's
        // thread, not through post.
        if (activity == null || activity.isFinishing()) {
            callback.onError("-1", "activity is null");
            return;
        }
        // Not cancelable, so back or an outside tap can't close it without a callback; the user
        // has to pick a button.
        new AlertDialog.Builder(activity)
                .setIcon(iconId)
                .setTitle(appName)
                .setMessage(appName + " 申请获得你的淘宝账号授权")
                .setCancelable(false)
                .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestToken(callback);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onError("-2", "用户取消授权");
                    }
                })
                .show();
    }

    private static void requestToken(final AuthCallback callback) {
        JSONObject params = new JSONObject();
        params.put("appkey", AlibcTradeCommon.getAppKey());
        new TopAuthBusiness().sendRequest(params, new NetworkRequestListener() {
            @Override
            public void onSuccess(int requestType, NetworkResponse response) {
                Map<String, Object> data = response.data;
                // A null data map and a missing token both end in error "-3". A token without
                // expiresIn still succeeds and reports the text "null" through String.valueOf.
                final Object token = data == null ? null : data.get("accessToken");
                final Object expiresIn = data == null ? null : data.get("expiresIn");
                // Values are read on the listener's thread and captured as finals, then the
                // callback runs on the UI executor.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (token == null) {
                            callback.onError("-3", "no access token");
                        } else {
                            callback.onSuccess(String.valueOf(token), String.valueOf(expiresIn));
                        }
                    }
                });
            }

            @Override
            public void onError(int requestType, final NetworkResponse response) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The error code and message are passed through exactly as the network
                        // response holds them.
                        callback.onError(response.errorCode, response.errorMsg);
                    }
                });
            }
        });
    }

    /**
     * Hands the runnable to the trade SDK's UI executor; both network outcomes go through here.
     */
    private static void post(Runnable runnable) {
        ExecutorManager.getTaskExecutor(ExecutorType.UI).execute(runnable);
    }
}

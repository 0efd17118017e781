/*
 * Tracks SDK initialisation in a shared static InitState and reports the outcome to callers.
 * shouldInit decides whether a new run should start: it returns false while one is in progress or
 * already finished, posting onSuccess to the UI executor in the finished case. notifyInitSuccess
 * and notifyInitFailure store state 2 or 3 at once. They then post a task to the UI executor that
 * invokes the caller's callback, sends tracking hits, optionally saves a debug information map,
 * and registers or unregisters the pushWindow listener. setChannel and getInitState are thin
 * pass-throughs over the channel helper and the stored state.
 */
package com.renvoro.nb_trade.core;

import android.text.TextUtils;

import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.alibcprotocol.CommonListenerManager;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcToolProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.executor.ExecutorType;
import com.alibaba.baichuan.trade.common.network.NetWorkUtils;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.ut.UserTrackParams;
import com.alibaba.baichuan.trade.common.ut.UserTrackUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.callback.AlibcTradeInitCallback;
import com.renvoro.nb_trade.impl.AlibcCommonListenerImpl;
import com.renvoro.nb_trade.model.InitResult;
import com.renvoro.nb_trade.model.InitState;
import com.renvoro.nb_trade.utils.AlibcBizUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkInitializer {
    
    private static final String TAG = "a";

    /**
     * Shared by every caller in the process. The notify methods write 2 for success and 3 for
     * failure, and shouldInit reads it through isInitialing and isInitialized.
     */
    protected static InitState initState = new InitState();
    protected static InitResult initResult;

    /**
     * Returns the raw state number, for example 2 after notifyInitSuccess and 3 after
     * notifyInitFailure.
     */
    public static int getInitState() {
        return initState.state;
    }

    public static void setChannel(String channelId, String selfChannel) {
        // selfChannel is passed first and channelId second, the reverse of this method's parameter
        // order. The combined string is stored through AlibcTradeBiz.
        String channelInfo = AlibcBizUtils.getChannel(selfChannel, channelId);
        AlibcTradeBiz.setChannel(channelInfo);
    }

    /**
     * Returns true only when initialisation is neither in progress nor finished. While in progress
     * it returns false without ever invoking the callback. Once finished it returns false and
     * posts onSuccess to the UI executor, so the callback runs there rather than inline.
     */
    protected static boolean shouldInit(final AlibcTradeInitCallback callback) {
        if (initState.isInitialing()) {
            return false;
        }
        if (initState.isInitialized()) {
            ExecutorManager.getTaskExecutor(ExecutorType.UI)
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
            return false;
        }
        return true;
    }

    static void notifyInitSuccess(final AlibcTradeInitCallback callback, final JSONObject costTime) {
        // The state is written before the task is posted, so a shouldInit call made before the
        // task runs already sees the new value.
        initState.setState(2);
        ExecutorManager.getTaskExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                // The caller's callback runs first, ahead of all tracking work in this task.
                callback.onSuccess();
                // Checks for one specific package name. This flag and the login flag are both sent
                // as the strings "1" or "0".
                boolean tbInstalled = AlibcCommonUtils.isAppInstalled(AlibcTradeCommon.context, "com.taobao.taobao");
                boolean sessionValid = AlibcProxy.get(IAlibcLoginProxy.class).isLogin();
                UserTrackParams params = new UserTrackParams.UTBuilder()
                        .setSuccess("1")
                        .setSessionValid(sessionValid ? "1" : "0")
                        .setTbInstalled(tbInstalled ? "1" : "0")
                        .build();
                UserTrackUtils.sendUserTrack("api_sdkInit_aliTradesdk_5.0.1.9", params.getProps());

                JSONObject prop = new JSONObject();
                prop.put("sessionValid", sessionValid ? "1" : "0");
                prop.put( "tbInstalled", tbInstalled ? "1" : "0");
                // costTime is recorded twice: serialised whole under the costTime key, and merged
                // key by key by putAll below. It therefore must not be null.
                prop.put("costTime", costTime.toJSONString());
                prop.put("sdkType", "ultimate");
                // putAll runs last, so a costTime key with the same name as an entry above
                // overwrites it. For example, a costTime of {step: 5} adds a top-level step entry
                // of 5 next to the serialised string.
                prop.putAll(costTime);
                AlibcUserTracker.getInstance().trackAlarm(true, "api_sdkInit_aliTradesdk", "", "", prop);
                AlibcUserTracker.getInstance().sendInitHit4DAU("19", "5.0.1.9");

                // Debug-only diagnostics, run only when the analysis tool flag is on and the APK
                // is debuggable. The collected strings are saved through the tool proxy under the
                // name bc_info.
                if (AlibcCommonUtils.isOpenAnalysisTool() && AlibcCommonUtils.isApkDebug(AlibcTradeCommon.context)){
                    HashMap<String, String> map = new HashMap<>();
                    map.put("appkey", AlibcTradeCommon.getAppKey());
                    map.put("sdkVersion", "5.0.1.9");
                    map.put("ttid", AlibcTradeCommon.ttid);
                    map.put("utdid", AlibcTradeCommon.getUtdid());
                    map.put("isLogin", AlibcLogin.getInstance().isLogin() ? "已登录" : "未登录");
                    // User info is fetched only when logged in, and a null map leaves loginInfo
                    // out.
                    if (AlibcLogin.getInstance().isLogin()) {
                        Map<String,Object> m = AlibcProxy.get(IAlibcLoginProxy.class).getUserInfo();
                        if (m != null) {
                            map.put("loginInfo", "openId=" + m.get("userId") + ", nick=" + m.get("nick"));
                        }

                    }
                    map.put("topAuthAbility", isTopAuthPresent() ? "请迁移TOP NATIVE授权" : "暂不支持");
                    String netType = NetWorkUtils.getNetWorkType(AlibcTradeCommon.context);
                    boolean availableNetwork = NetWorkUtils.isNetWorkAvailable(AlibcTradeCommon.context);
                    // Online is probed only when the network is reported available, because &&
                    // short-circuits. Example: available, not online, type WIFI gives the
                    // unavailable label followed by ": WIFI". An empty type leaves just the label.
                    boolean netWorkOnline = availableNetwork && NetWorkUtils.isNetWorkOnline(AlibcTradeCommon.context);
                    // 可用情况: 连通性检测 + type
                    String availableStr = availableNetwork && netWorkOnline ? "网络可用" : "网络不可用";
                    map.put("netAvailable", TextUtils.isEmpty(netType) ? availableStr : availableStr + ": " + netType);
                    List<String> suiteList = AlibcProtocolUtils.getSuiteList();
                    StringBuilder sb = new StringBuilder();
                    // Each suite name is followed by a newline, so the list A, B becomes A,
                    // newline, B, newline. An empty list gives an empty string.
                    for (String suite : suiteList) {
                        sb.append(suite);
                        sb.append("\n");
                    }
                    map.put("suiteList", sb.toString());
                    AlibcProxy.get(IAlibcToolProxy.class).saveAppInfo(AlibcTradeCommon.context, map, "bc_info");
                }

                // Registered on success and removed by notifyInitFailure, both under the same
                // pushWindow key.
                CommonListenerManager.registerListener("pushWindow", new AlibcCommonListenerImpl());

                // Runs last in the task, after the callback and all tracking, with the host
                // package name and the current time.
                AlibcProtocolUtils.executePreLaunch(AlibcTradeCommon.context, AlibcTradeCommon.context.getPackageName(), System.currentTimeMillis());

            }
        });
    }

    /**
     * Mirrors notifyInitSuccess, but stores state 3, reports onFailure, and sends only costTime as
     * extra alarm properties.
     */
    static void notifyInitFailure(final AlibcTradeInitCallback callback, final InitResult result, final JSONObject costTime) {
        initState.setState(3);
        ExecutorManager.getTaskExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                // A null result becomes a failure with code -1, so the callback and the tracking
                // always get a code and a message.
                final InitResult cb = result == null ? InitResult.newFailureResult(-1, "未知错误") : result;
                callback.onFailure(cb.errCode, cb.errMsg);
                UserTrackParams params = new UserTrackParams.UTBuilder()
                        .setSuccess("0")
                        .setErrCode(String.valueOf(cb.errCode))
                        .setErrMsg(cb.errMsg)
                        .build();
                UserTrackUtils.sendUserTrack("api_sdkInit_aliTradesdk_5.0.1.9", params.getProps());

                JSONObject prop = new JSONObject();
                // Unlike the success path, costTime is only merged, not also serialised under its
                // own key. It must not be null here either.
                prop.putAll(costTime);
                AlibcUserTracker.getInstance().trackAlarm(false, "api_sdkInit_aliTradesdk", String.valueOf(cb.errCode), cb.errMsg, prop);
                AlibcUserTracker.getInstance().sendInitHit4DAU("19", "5.0.1.9");

                // Same debug diagnostics as on success, saved under the same bc_info name.
                if (AlibcCommonUtils.isOpenAnalysisTool() && AlibcCommonUtils.isApkDebug(AlibcTradeCommon.context)){
                    HashMap<String, String> map = new HashMap<>();
                    map.put("appkey", AlibcTradeCommon.getAppKey());
                    map.put("sdkVersion", "5.0.1.9");
                    map.put("ttid", AlibcTradeCommon.ttid);
                    map.put("utdid", AlibcTradeCommon.getUtdid());
                    map.put("isLogin", AlibcLogin.getInstance().isLogin() ? "已登录" : "未登录");
                    if (AlibcLogin.getInstance().isLogin()) {
                        Map<String,Object> m = AlibcProxy.get(IAlibcLoginProxy.class).getUserInfo();
                        if (m != null) {
                            map.put("loginInfo", "openId=" + m.get("userId") + ", nick=" + m.get("nick"));
                        }

                    }
                    map.put("topAuthAbility", isTopAuthPresent() ? "请迁移TOP NATIVE授权" : "暂不支持");
                    String netType = NetWorkUtils.getNetWorkType(AlibcTradeCommon.context);
                    boolean availableNetwork = NetWorkUtils.isNetWorkAvailable(AlibcTradeCommon.context);
                    boolean netWorkOnline = availableNetwork && NetWorkUtils.isNetWorkOnline(AlibcTradeCommon.context);
                    // 可用情况: 连通性检测 + type
                    String availableStr = availableNetwork && netWorkOnline ? "网络可用" : "网络不可用";
                    map.put("netAvailable", TextUtils.isEmpty(netType) ? availableStr : availableStr + ": " + netType);
                    List<String> suiteList = AlibcProtocolUtils.getSuiteList();
                    StringBuilder sb = new StringBuilder();
                    for (String suite : suiteList) {
                        sb.append(suite);
                        sb.append("\n");
                    }
                    map.put("suiteList", sb.toString());
                    AlibcProxy.get(IAlibcToolProxy.class).saveAppInfo(AlibcTradeCommon.context, map, "bc_info");
                }

                // Removes the listener that an earlier success may have registered.
                CommonListenerManager.unRegisterListener("pushWindow");
            }
        });
    }

    /**
     * 反射检测系列
     */
    private static boolean isTopAuthPresent() {
        try {
            // Probes for an optional class by name. Catching Throwable also covers linkage errors
            // raised while loading it, and any failure is logged and treated as absent.
            Class.forName("com.randy.alibcextend.auth.TopAuth");
            return true;
        } catch (Throwable e) {
            AlibcLogger.e(TAG, "class found exception: " + e.getMessage());
            return false;
        }
    }


}

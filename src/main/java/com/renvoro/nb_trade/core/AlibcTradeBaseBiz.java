/*
 * Runs the second stage of SDK start-up in a fixed order on the calling thread. It stores the
 * extension params, registers a parameter interceptor, loads config, registers the mini-app and
 * WebView containers, then starts the game, ad, auth, native library, applink and login modules,
 * writing each stage's elapsed milliseconds into the caller's stageMap. A failure in ad, applink
 * or login stops the sequence and returns an AlibcTradeBizResult with code 800, 500 or 400 and
 * isSuccess false; the other steps only log. Login blocks on a static CountDownLatch until its
 * callback fires, and the class also keeps the static channel used to build the TTID.
 */
package com.renvoro.nb_trade.core;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcGameCallback;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.container.AlibcContainerManager;
import com.alibaba.alibcprotocol.container.callback.AlibcContainerCallback;
import com.alibaba.alibcprotocol.extension.ParamInterceptorCenter;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAdProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAuthProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcGameProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcSoLoadProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcSDKInitResult;
import com.alibaba.alibcucclogin.AlibcUccLogin;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.base.AlibcBizConstant;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class AlibcTradeBaseBiz {
    private static final String logTag = AlibcTradeBaseBiz.class.getSimpleName();
    /**
     * Channel part of the TTID, "0" until setChannel replaces it; static, so every caller in the
     * process shares it.
     */
    public static String channel = "0";
    /**
     * Outcome of an init stage: isSuccess starts false and is set only after a full pass, while
     * errCode and errMsg are filled only on failure and otherwise stay 0 and null.
     */
    public static class AlibcTradeBizResult {
        public boolean isSuccess = false;
        public int errCode;
        public String errMsg;
    }
    /**
     * Latch the init thread waits on until a login callback counts it down; a new one with count
     * one is made for each login attempt, and none is made when neither login module is found.
     */
    private static CountDownLatch loginLatch;
    /**
     * Last non-null extension map passed to init, also copied into AlibcTradeContext.
     */
    public static Map<String, Object> extParams;
    /**
     * stageMap must be non-null because every stage writes its timing into it; extParams may be
     * null. The call blocks with no timeout until login reports back, which is why AlibcTradeSDK
     * runs it on an executor thread.
     */
    public static AlibcTradeBizResult init(final Map<String, Object> extParams, JSONObject stageMap) {
        final AlibcTradeBizResult result = new AlibcTradeBizResult();
        // A null extParams leaves the map stored by an earlier call in place.
        if (extParams != null) {
            AlibcTradeBaseBiz.extParams = extParams;
            AlibcTradeContext.getInstance().extParams = extParams;
        }
        // 注册默认拦截器
        ParamInterceptorCenter.registerInterceptor("SHOP_PARAM_INTERCEPTOR","com.alibaba.alibcprotocol.extension.ParamShopInterceptorImpl");
        // Timings are wall-clock millis stored as strings; a 12 ms config load puts "12" under
        // config_cost.
        long startCconfigTime = System.currentTimeMillis();
        AlibcConfigService.getInstance().init(AlibcTradeCommon.context);
        stageMap.put("config_cost", String.valueOf((System.currentTimeMillis()-startCconfigTime)));

        // 注册Triver容器
        AlibcContainerManager.registerContainer(AlibcBizConstant.MINIAPP_PAGE_TYPE, "com.alibaba.alibctriver.container.AlibcTRiverContainer", AlibcTradeContext.getInstance(), new AlibcContainerCallback() {
            // Container init results only reach the logs: onInitFail leaves result untouched and
            // init carries on.
            @Override
            public void onInitSuccess() {
                AlibcLogger.saveLog("baichuan", "TRIVER_INIT_SUCCESS", "TRIVER_SDK_INIT", "triver sdk init success", new HashMap<String, String>(), "normal");
                AlibcLogger.i(logTag, "triver container init success: com.alibaba.alibctriver.container.AlibcTRiverContainer");
            }
            @Override
            public void onInitFail(int code, String msg) {
                AlibcLogger.e(logTag, "triver container init fail: code = " + code + ", msg = " + msg);
            }
        });

        // 注册WebView容器
        AlibcContainerManager.registerContainer(AlibcBizConstant.H5_PAGE_TYPE, "com.alibaba.alibcwebview.instance.AlibcWebViewContainer", AlibcTradeContext.getInstance(), new AlibcContainerCallback() {
            @Override
            public void onInitSuccess() {
                AlibcLogger.saveLog("baichuan", "WEBVIEW_INIT_SUCCESS", "WEBVIEW_SDK_INIT", "webview sdk init success", new HashMap<String, String>(), "normal");
                AlibcLogger.i(logTag, "webview container init success: com.alibaba.alibcwebview.instance.AlibcWebViewContainer");
            }
            @Override
            public void onInitFail(int code, String msg) {
                AlibcLogger.e(logTag, "triver container init fail: code = " + code + ", msg = " + msg);
            }
        });

        // Both game callbacks are empty, so the game module's outcome is ignored and init never
        // waits for it.
        AlibcProxy.get(IAlibcGameProxy.class).init(new AlibcGameCallback() {
            @Override
            public void onSuccess() {}
            @Override
            public void onFail(String code, String msg) {}
        });

        // 注册广告sdk
        long adStartTime = System.currentTimeMillis();
        // A registerSDK result of 1 takes the branch logged as "not exist"; any other value counts
        // as present and the module is initialised. An exception from ad init ends init with code
        // 800, while a missing ad module is only logged.
        if (1 != AlibcSdkManager.getInstance().registerSDK("ad_sdk" , "com.alibaba.alibcad.AlibcAdSDK").result) {
            try {
                AlibcProxy.get(IAlibcAdProxy.class).init();
                AlibcLogger.saveLog("baichuan", "AD_INIT_SUCCESS", "AD_SDK_INIT", "ad sdk init success", new HashMap<String, String>(), "normal");
            } catch (Exception e) {
                result.errCode = 800;
                result.errMsg = "广告SDK初始化失败";
                Map<String, String> errMap = new HashMap<>();
                errMap.put("errorCode", String.valueOf(result.errCode));
                errMap.put("errorMsg", String.valueOf(result.errMsg));
                AlibcLogger.saveLog("baichuan", "AD_INIT_FAIL", "AD_SDK_INIT", "ad sdk init fail", errMap, "error");
                return result;
            }
        }else{
            // Drops the ad_sdk entry and logs that the module is absent; init continues.
            AlibcSdkManager.getInstance().unRegisterSdk("ad_sdk");
            AlibcLogger.saveLog("baichuan", "AD_INIT_FAIL", "AD_SDK_INIT", "ad sdk not exist", new HashMap<String, String>(), "error");
        }
        stageMap.put("ad_cost", String.valueOf(System.currentTimeMillis()-adStartTime));

        // 注册会员sdk
        if (1 != AlibcSdkManager.getInstance().registerSDK("auth_sdk", "com.alibaba.alibcauth.AlibcAuth").result) {
            AlibcProxy.get(IAlibcAuthProxy.class).init();
            AlibcLogger.saveLog("baichuan", "AUTH_INIT_SUCCESS", "AUTH_SDK_INIT", "auth sdk init success", new HashMap<String, String>(), "normal");
        }

        // 加载live so
        long soStartTime = System.currentTimeMillis();
        // Catches every Throwable, Errors included, and logs only the message, so init continues
        // without the native library.
        try {
            AlibcProxy.get(IAlibcSoLoadProxy.class).registerSoLoad("live", "live");
            AlibcProxy.get(IAlibcSoLoadProxy.class).initSoLoad(AlibcTradeCommon.context, "live_so", "liveZip");
        } catch (Throwable t) {
            AlibcLogger.e(logTag, t.getMessage());
        }
        stageMap.put("so_cost", String.valueOf(System.currentTimeMillis()-soStartTime));
        // 初始化applink
        long applinkStartTime = System.currentTimeMillis();
        // Applink counts as started only when init returns a non-null result whose result is not
        // 1; null or 1 ends init with code 500. A missing applink module, unlike a failed one, is
        // logged and skipped.
        if (1 != AlibcSdkManager.getInstance().registerSDK("applink_sdk" , "com.alibaba.alibcapplink.AlibcApplink").result ){
            AlibcSDKInitResult applinkResult = AlibcProxy.get(IAlibcApplinkProxy.class).init();
            if (applinkResult != null && applinkResult.result != 1){
                AlibcLogger.saveLog("baichuan","APPLINK_INIT_SUCCESS","APPLINK_SDK_INIT","applink sdk init success",new HashMap<String, String>(),"normal");
            } else {
                result.errCode = 500;
                result.errMsg = "appLink初始化失败";
                Map<String, String> errMap = new HashMap<>();
                errMap.put("errorCode", String.valueOf(result.errCode));
                errMap.put("errorMsg", result.errMsg);
                AlibcLogger.saveLog("baichuan","APPLINK_INIT_FAIL","APPLINK_SDK_INIT","applink sdk init fail", errMap ,"error");
                return result;
            }
        } else {
            AlibcSdkManager.getInstance().unRegisterSdk("applink_sdk");
            AlibcLogger.saveLog("baichuan","APPLINK_INIT_FAIL","APPLINK_SDK_INIT","appLink sdk not exist",new HashMap<String, String>(),"error");
        }
        // Reached only when neither ad nor applink failed, so applink_cost is missing from
        // stageMap after an 800 or 500.
        stageMap.put("applink_cost", String.valueOf(System.currentTimeMillis()-applinkStartTime));

        // 注册login
        long loginStartTime = System.currentTimeMillis();
        // One-element array so the anonymous callbacks can write the flag; the latch's
        // countDown/await pair makes that write visible here. It starts false, so having no login
        // module at all counts as a failure.
        final boolean[] loginSucceeded = {false};
        if(1 != AlibcSdkManager.getInstance().registerSDK("login_sdk", "com.alibaba.alibclogin.AlibcLogin").result ) {
            // Each callback method counts the latch down once, success or failure, and that is
            // what releases the await below.
            loginLatch = new CountDownLatch(1);
            AlibcProxy.get(IAlibcLoginProxy.class).init(new AlibcLoginCallback() {
                @Override
                public void onSuccess(String openId, String nickName) {
                    loginSucceeded[0] = true;
                    AlibcLogger.saveLog("baichuan","LOGIN_INIT_SUCCESS","LOGIN_SDK_INIT","login sdk init success",new HashMap<String, String>(),"normal");
                    loginLatch.countDown();
                }

                @Override
                public void onFailure(int code, String msg) {
                    loginSucceeded[0] = false;
                    loginLatch.countDown();
                }
            });

            // await has no timeout, so if the login module never calls back, init blocks for good.
            // Interruption returns 400 without logging a LOGIN_INIT_FAIL event.
            try{
                if(loginLatch != null) {
                    loginLatch.await();
                }
            } catch ( InterruptedException e) {
                AlibcLogger.e(logTag, "login lock timeout: " + e.getMessage());
                result.errCode = 400;
                result.errMsg = "login初始化失败";
                return result;
            }

            // login_cost is recorded only on this failure path; a successful login adds no login
            // timing.
            if (!loginSucceeded[0]) {
                result.errCode = 400;
                result.errMsg = "login初始化失败";
                Map<String, String> loginInitFailMap = new HashMap<String, String>();
                loginInitFailMap.put("cost", String.valueOf(System.currentTimeMillis() - loginStartTime));
                stageMap.put("login_cost", String.valueOf((System.currentTimeMillis() - loginStartTime)));
                loginInitFailMap.put("errorCode", String.valueOf(result.errCode));
                loginInitFailMap.put("errorMsg", result.errMsg);
                AlibcLogger.saveLog("baichuan","LOGIN_INIT_FAIL","LOGIN_SDK_INIT","login sdk init fail",loginInitFailMap,"error");
                return result;
            }

        } else {
            // The standard login module is absent, so init falls back to the UCC login module if
            // its class exists and passes it the extParams argument as given, which may be null.
            AlibcSdkManager.getInstance().unRegisterSdk("login_sdk");
            AlibcLogger.saveLog("baichuan","LOGIN_INIT_FAIL","LOGIN_SDK_INIT","login sdk not exist",new HashMap<String, String>(),"error");
            if(AlibcCommonUtils.verifySdkExist("com.alibaba.alibcucclogin.AlibcUccLogin", "ucc_login_sdk")) {
                AlibcSdkManager.getInstance().registerSDK("ucc_login_sdk", "com.alibaba.alibcucclogin.AlibcUccLogin");
                // This callback mirrors the login_sdk one, but the wait for it happens in the
                // shared block further down.
                loginLatch = new CountDownLatch(1);
                AlibcUccLogin.getInstance().init(extParams, new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(String openId, String nickName) {
                        AlibcLogger.saveLog("baichuan","UCC_LOGIN_INIT_SUCCESS","UCC_LOGIN_SDK_INIT","ucc login sdk init success",new HashMap<String, String>(),"normal");
                        loginSucceeded[0] = true;
                        loginLatch.countDown();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        loginSucceeded[0] = false;
                        loginLatch.countDown();
                    }
                });

            } else {
                // With neither login module present, loginSucceeded stays false, so init ends with
                // code 400 below.
                AlibcSdkManager.getInstance().unRegisterSdk("ucc_login_sdk");
                AlibcLogger.saveLog("baichuan","UCC_LOGIN_INIT_FAIL","UCC_LOGIN_SDK_INIT","ucc login sdk not exist", new HashMap<String, String>(), "error");
            }
        }

        // This wait is shared by both paths. After the login_sdk path the latch is already at
        // zero, so await returns at once and the check below repeats one that already passed.
        try{
            if(loginLatch != null) {
                loginLatch.await();
            }
        } catch ( InterruptedException e) {
            AlibcLogger.e(logTag, "login lock timeout: " + e.getMessage());
            result.errCode = 400;
            result.errMsg = "login初始化失败";
            return result;
        }

        // A failed login is logged and init returns early with code 400 and isSuccess false, as
        // in the login_sdk path.
        if (!loginSucceeded[0]) {
            result.errCode = 400;
            result.errMsg = "login初始化失败";
            Map<String, String> loginInitFailMap = new HashMap<String, String>();
            loginInitFailMap.put("cost", String.valueOf(System.currentTimeMillis() - loginStartTime));
            stageMap.put("login_cost", String.valueOf((System.currentTimeMillis() - loginStartTime)));
            loginInitFailMap.put("errorCode", String.valueOf(result.errCode));
            loginInitFailMap.put("errorMsg", result.errMsg);
            AlibcLogger.saveLog("baichuan","LOGIN_INIT_FAIL","LOGIN_SDK_INIT","login sdk init fail",loginInitFailMap,"error");
            return result;
        }

        // Reached only when ad and applink did not fail and a login module reported success.
        result.isSuccess = true;
        return result;
    }
    /**
     * 设置渠道
     *
     */
    public static void setChannel(String channel) {
        AlibcTradeBaseBiz.channel = channel;
    }

    /** 获取TTID **/
    public static String getTTID() {
        return String.format("2014_%s_%s@baichuan_android_%s",
                channel, AlibcTradeCommon.getAppKey(), "5.0.1.9");
    }
    /**
     * Switches debug on for the login and applink proxies only.
     */
    public static void turnOnDebug() {
        AlibcProxy.get(IAlibcLoginProxy.class).turnOnDebug();
        AlibcProxy.get(IAlibcApplinkProxy.class).turnOnDebug();
    }
    /**
     * Reverses turnOnDebug for the same two proxies.
     */
    public static void turnOffDebug() {
        AlibcProxy.get(IAlibcLoginProxy.class).turnOffDebug();
        AlibcProxy.get(IAlibcApplinkProxy.class).turnOffDebug();
    }
}

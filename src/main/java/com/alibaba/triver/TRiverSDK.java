/*
 * Initializes the mini-app container once per process and reports the outcome to listeners. The
 * init variants check isInit and isIniting under the class lock. doInit then sets up the
 * environment and preload registrations on the caller's thread and passes config prefetch, cache
 * config and engine setup to the urgent executor. That task calls initTriverEngine, which waits
 * for WindVane and installs a V8-backed JS engine when none exists, then notifies the queued
 * listeners and sets isInit. With preload on, the first common-config update in the main process
 * schedules a pre-launch.
 */
package com.alibaba.triver;

import android.app.Application;
import android.taobao.windvane.WindVaneSDK;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.legacy.v8worker.V8Proxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoRouterChannel;
import com.alibaba.triver.container.AppInstanceRegistry;
import com.alibaba.triver.inside.impl.TriverEnvProxy;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IZCacheProxy;
import com.alibaba.triver.kit.api.utils.SPUtils;
import com.alibaba.triver.preload.PreloadRegistrar;
import com.alibaba.triver.trace.TraceLogger;
import com.alibaba.triver.utils.CommonUtils;
import com.alipay.mobile.jsengine.Delegate;
import com.alipay.mobile.jsengine.JSEngine2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TRiverSDK implements Serializable {
    /**
     * A key in the "ariver_common_config" group whose value "false" turns off the pre-launch.
     */
    private static final String ORANGE_KEY_OPEN_PRELAUNCH_MODE = "openPreLaunchMode";

    /**
     * isIniting is set under the lock by init and cleared by the background task, so while it is
     * true further init calls return early.
     */
    private static volatile boolean isIniting = false;
    private static volatile boolean isInit = false;
    private static volatile boolean isInitUCJSEngine = false;
    /**
     * Collects listeners passed to init while initialization is pending, and the background task
     * notifies each non-null entry once the engine result is known.
     */
    private static volatile List<InitListener> initListeners = new ArrayList<InitListener>();

    public static synchronized boolean isInit() {
        return isInit;
    }

    /**
     * Repeat calls during or after initialization are ignored, and without a listener the caller
     * learns the outcome only by polling isInit.
     */
    public static synchronized void init(Application application) {
        if (isInit || isIniting) {
            return;
        }
        isIniting = true;
        doInit(application, false);
    }

    public static synchronized void init(Application application, boolean isPreload) {
        if (isInit || isIniting) {
            return;
        }
        isIniting = true;
        doInit(application, isPreload);
    }

    /**
     * A listener arriving after success is called at once on the caller's thread, and one arriving
     * while initialization is pending is queued. After a failure both flags are false, so a new
     * call starts initialization again.
     */
    public static synchronized void init(Application application, boolean isPreload, InitListener initListener) {
        if (isInit || isIniting) {
            if (isInit) {
                initListener.onSuccess();
            } else {
                initListeners.add(initListener);
            }
            return;
        }
        isIniting = true;
        initListeners.add(initListener);
        doInit(application, isPreload);
    }

    /**
     * init returns as soon as the background task is scheduled, before the engine is ready, so
     * isInit becomes true only later on the executor thread.
     */
    private static synchronized void doInit(final Application application, boolean isPreload) {
        TriverEnvProxy.init(application);
        Triver.initNecessary(application);
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Process", "process init start");

        JSONObject args = new JSONObject();
        args.put("ProcessId", android.os.Process.myPid());
        TraceLogger.eventLog("Triver/Launch/Process", "PROCESS_INIT_FINISH", "", null);
        PreloadRegistrar.registerAll(application);
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.URGENT).execute(new Runnable() {
            @Override
            public void run() {
                SPUtils.initIfNeed();
                final IConfigProxy proxy = RVProxy.get(IConfigProxy.class);
                //全局配置预取
                if (!ProcessUtils.isMainProcess()) {
                    //子进程
                    Map<String, String> triverConfig = proxy.getConfigsByGroup("triver_common_config");
                    Map<String, String> aRiverConfig = proxy.getConfigsByGroup("ariver_common_config");
                    Map<String, String> importantTriverConfig = proxy.getConfigsByGroup("triver_important_config");
                    Map<String, String> accsTriverConfig = proxy.getConfigsByGroup("group_windmill_common");
                }else if(!CommonUtils.closeAppInfoRouter()) {
                    //主进程
                    AppInfoRouterChannel.getInstance().updateRouterConfig(proxy.getCustomConfigsByGroup("miniapp-appinfo-router-config"));
                    // On each update the listener reads the custom group again from the proxy
                    // instead of using the passed map.
                    RVProxy.get(IConfigProxy.class).registerListener("miniapp-appinfo-router-config", new IConfigProxy.ConfigListener() {
                        @Override
                        public void onConfigUpdate(Map<String, String> config) {
                            AppInfoRouterChannel.getInstance().updateRouterConfig(proxy.getCustomConfigsByGroup("miniapp-appinfo-router-config"));
                        }
                    });
                }
                try{
                    Map<String, String> triverConfig = proxy.getConfigsByGroup("triver_common_config");
                    // A missing config map or entry gives a switch that is not "close", so ZCache
                    // stays enabled. Only "close" in any letter case disables it, while "open" or
                    // null leave it on.
                    String ZCacheSwitch = triverConfig != null ? triverConfig.get("triverZCacheSwitch") : "";
                    String zCacheBlackListStr = triverConfig != null ? triverConfig.get("triverZCacheBlackList") : "";
                    RVProxy.get(IZCacheProxy.class).setConfig(!"close".equalsIgnoreCase(ZCacheSwitch), zCacheBlackListStr);
                }catch (Throwable throwable){
                    RVLogger.e("TRiverSDK", "init error", throwable);
                }
                // Listeners run before isInit is written, so a listener that calls isInit from
                // onSuccess still sees false.
                if (!initTriverEngine()) {
                    for (InitListener listener : initListeners) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                    isInit = false;
                } else {
                    for (InitListener listener : initListeners) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                    isInit = true;
                }
                isIniting = false;
            }
        });
        if (isPreload) {
            try{
                if (ProcessUtils.isMainProcess()) {
                    // Pre-launch applies only in the main process. The listener unregisters itself
                    // on its first update, so each registration schedules at most one pre-launch.
                    RVProxy.get(IConfigProxy.class).registerListener("ariver_common_config", new IConfigProxy.ConfigListener() {
                        @Override
                        public void onConfigUpdate(Map<String, String> config) {
                            String preloadConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config").get(ORANGE_KEY_OPEN_PRELAUNCH_MODE);
                            RVProxy.get(IConfigProxy.class).unregisterListener("ariver_common_config", this);
                            // An empty or missing value counts as enabled: "FALSE" stops the
                            // pre-launch, but "0" does not.
                            if (!TextUtils.isEmpty(preloadConfig) && preloadConfig.equalsIgnoreCase("false")) {
                                return;
                            }
                            AppInstanceRegistry.getInstance().schedulePreLaunch(application, 0L);
                        }
                    });
                }
            }catch (Throwable throwable){
                RVLogger.e("PreloadInitializer", "process preload error", throwable);
            }
        }
    }

    /**
     * Once the engine is set up, later calls return true at once. Otherwise the method waits for
     * WindVane, then either records an already initialized JSEngine2 or builds a delegate from
     * V8Proxy and initializes JSEngine2 with it. After a throwable it logs and returns the flag's
     * current value.
     */
    public static synchronized boolean initTriverEngine() {
        try {
            if (!isInitUCJSEngine) {
                if (!WindVaneSDK.isInitialized()) {
                    //WindVane还未初始化，每100ms检查一次，最多等待8秒
                    final Timer timer = new Timer();
                    // The latch lets the calling thread block until the timer thread sees WindVane
                    // ready. The timer polls from the start, counts down once and cancels itself.
                    final CountDownLatch latch= new CountDownLatch(1);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (WindVaneSDK.isInitialized()) {
                                    latch.countDown();
                                    timer.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0, 100);

                    // The await result is ignored, so after the timeout setup continues even if
                    // WindVane is not ready. The class lock is held while waiting, so init and
                    // isInit on other threads block too.
                    latch.await(8L, TimeUnit.SECONDS);
                }
                if (JSEngine2.isInitialized()) {
                    isInitUCJSEngine = true;
                } else if (RVProxy.get(V8Proxy.class, true) != null) {
                    Delegate jsEngine = RVProxy.get(V8Proxy.class).generateDelegate();
                    if (jsEngine == null) {
                        isInitUCJSEngine = false;
                    } else {
                        if (JSEngine2.Initialize(jsEngine)) {
                            isInitUCJSEngine = true;
                        } else {
                            isInitUCJSEngine = false;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            RVLogger.e("initTriverEngine Fail: " + e.getMessage());
        }

        return isInitUCJSEngine;
    }

    public interface InitListener {
        void onSuccess();

        void onFailure();
    }

}

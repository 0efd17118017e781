/*
 * Runs the trade SDK's asynchronous init against TradeTestSupport, which setUp starts and tearDown
 * stops, and which serves signed response bodies by request path. Init from the Application's
 * onCreate should reach state 2 and load the suite config. With no app key init fails with 100 and
 * state 3, and outside the main process it fails with 1500. A cached config's launchSwitch decides
 * whether init ends by starting the shop app.
 */
package com.renvoro.nb_trade.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.callback.AlibcTradeInitCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AlibcTradeSDKTest {

    /**
     * Set to ok on success or to the failure code as text; it is an AtomicReference because the
     * callback can run on the SDK's threads.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private final AlibcTradeInitCallback callback = new AlibcTradeInitCallback() {
        @Override
        public void onSuccess() {
            result.set("ok");
        }

        @Override
        public void onFailure(int code, String msg) {
            result.set(String.valueOf(code));
        }
    };

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
    }

    @After
    public void tearDown() {
        TradeTestSupport.stop();
    }

    /** The app's start (its Application) runs the init through to success and the signed suite config. */
    @Test
    public void initAtStartRunsThroughAndLoadsTheSignedSuiteConfig() throws Exception {
        JSONObject page = JSONObject.parseObject("{\"suites\":[{\"code\":\"bc.suite.basic\",\"funcs\":[{\"code\":\"bc.template.detail\",\"baseUrl\":\"https://item.taobao.com/item.htm\"}]}]}");
        // The body served for the config request is this page, wrapped by TradeTestSupport.signed.
        TradeTestSupport.bodies.put("/5.0.1.9/android/codes.htm", TradeTestSupport.signed(page));
        TradeTestSupport.app().onCreate();
        // Waits for both the state and the loaded page before asserting.
        TradeTestSupport.await(() -> AlibcTradeSDK.getInitState() == 2 && AlibcConfigService.getInstance().getPage() != null);
        assertEquals(2, AlibcTradeSDK.getInitState());
        assertEquals(TradeTestSupport.APP_KEY, AlibcTradeCommon.getAppKey());
        assertNotNull(AlibcConfigService.getInstance().getPage().getSuites());
    }

    @Test
    public void initFailsWith100WithoutAnAppKeyAnd1500OutsideTheMainProcess() throws Exception {
        // Without the security.appkey property init has no app key, which the assertions show
        // fails with 100 and state 3.
        System.clearProperty("security.appkey");
        AlibcTradeSDK.asyncInit(TradeTestSupport.app(), new HashMap<>(), callback);
        TradeTestSupport.await(() -> result.get() != null);
        assertEquals("100", result.get());
        assertEquals(3, AlibcTradeSDK.getInitState());

        // A process name other than the app's own makes init fail with 1500; this is asserted
        // without waiting, so the failure arrives before asyncInit returns.
        ShadowApplication.setProcessName("com.callato.mfhk:push");
        AlibcTradeSDK.asyncInit(TradeTestSupport.app2(), new HashMap<>(), callback);
        assertEquals("1500", result.get());
    }

    /** Init ends with the shop app's pre-launch when the cached config's switch is on, and not when it is off. */
    @Test
    public void initPreLaunchesTheShopAppOnlyWhenTheSwitchIsOn() throws Exception {
        // the app in front, without usage access (as a device gives it)
        shadowOf((AppOpsManager) TradeTestSupport.app().getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                TradeTestSupport.app().getApplicationInfo().uid, TradeTestSupport.app().getPackageName(), AppOpsManager.MODE_IGNORED);
        // Init reads launchSwitch from the cached config file, so the config is written there
        // before each init.
        JSONObject config = TradeTestSupport.config();
        config.put("misc", JSONObject.parseObject("{\"launchSwitch\":\"NO\",\"launchTimes\":\"1\"}"));
        AlibcCommonUtils.writeObjectToFile(TradeTestSupport.app(), config.toJavaObject(ConfigDO.class), AlibcProtocolConstant.BC_CONFIG_KEY);
        TradeTestSupport.init(config);
        // With launchSwitch set to NO, nothing is started.
        assertNull(shadowOf(TradeTestSupport.app()).getNextStartedActivity());
        // the loader writes the config it fetched to the cache file after init reports: let that end
        java.util.concurrent.ThreadPoolExecutor loader = (java.util.concurrent.ThreadPoolExecutor) com.alibaba.baichuan.trade.common.executor.ExecutorManager.getTaskExecutor(com.alibaba.baichuan.trade.common.executor.ExecutorType.NORMAL);
        // Waits until the task executor has no active or queued work, so its write of the fetched
        // config cannot replace the cache written next.
        TradeTestSupport.await(() -> loader.getActiveCount() == 0 && loader.getQueue().isEmpty());

        config.getJSONObject("misc").put("launchSwitch", "YES");
        AlibcCommonUtils.writeObjectToFile(TradeTestSupport.app(), config.toJavaObject(ConfigDO.class), AlibcProtocolConstant.BC_CONFIG_KEY);
        // Resets the init state to 0 so the second init runs again.
        SdkInitializer.initState.setState(0);
        TradeTestSupport.init(config);
        // With YES, init starts the shop app's trigger activity and puts this package name in the
        // origin extra.
        Intent launch = shadowOf(TradeTestSupport.app()).getNextStartedActivity();
        assertEquals("com.taobao.adaemon.NewTriggerActivity", launch.getComponent().getClassName());
        assertEquals(TradeTestSupport.app().getPackageName(), launch.getStringExtra("origin"));
    }
}

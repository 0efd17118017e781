/*
 * Runs the trade SDK's JS APIs against a mini-program opened in the container screen under
 * Robolectric, after the trade harness is started and initialised with a config carrying one extra
 * miniapp URL pattern. Each test calls APIs by name on the app's first page through
 * BridgeTestSupport.call and checks the single JSON answer. Some tests also read the gateway
 * requests and canned bodies held by TradeTestSupport, or the next activity started on the
 * application. The launch bundle carries triverOverParams with sessionId s1, which the biz-param
 * and navigation tests expect to read back. tearDown stops the harness after every test.
 */
package com.alibaba.triver.bridge;

import static com.alibaba.triver.bridge.BridgeTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.inside.impl.TriverEnvProxy;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The trade SDK's JS APIs in the container (AlibcBridgeExtension) and the navigation it hooks, after the SDK's init. */
@RunWith(RobolectricTestRunner.class)
public class AlibcBridgeTest {
    /** The one mini-program the trade config marks. */
    private static final String MARKED = "3000000088888888";
    /**
     * Set by setUp for each test: the running app and its first page, the node from which every
     * call is dispatched.
     */
    private App app;
    private Page page;

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
        JSONObject config = TradeTestSupport.config();
        // The regex is escaped for both Java and JSON, so each dot in the host is literal. Only a
        // link whose _ariver_appid is MARKED, followed by anything, matches the miniapp type.
        config.put("urlTypeConfig", JSONObject.parseArray("[{\"type\":\"miniapp\",\"pattern\":[\"^https://m\\\\.miniapp\\\\.example\\\\?_ariver_appid=" + MARKED + "(.*)\"]}]"));
        // The pattern has to be in the config before init; the navigation test relies on the
        // marked appId being recognised.
        TradeTestSupport.init(config);
        // triverOverParams goes into the launch bundle, so tb.getAlibcBizParam can read sessionId
        // s1 and a marked mini-program's start bundle can carry it on.
        Bundle params = new Bundle();
        Bundle over = new Bundle();
        over.putString("sessionId", "s1");
        params.putBundle("triverOverParams", over);
        // An empty query opens the app at the index page that BridgeTestSupport puts in the URL.
        TriverMainActivity screen = BridgeTestSupport.open("", params);
        app = screen.getApp();
        page = BridgeTestSupport.firstPage(app, screen);
    }

    @After
    public void tearDown() {
        TradeTestSupport.stop();
    }

    @Test
    public void signInBizParamsAndPageUrlAnswer() throws Exception {
        // the sign-in stand-in starts signed out
        assertEquals(false, call(page, "tb.isLogin", null).get("isLogin"));
        // sessionId comes from the triverOverParams given at launch, not from any biz-param call.
        assertEquals("s1", call(page, "tb.getAlibcBizParam", null).get("sessionId"));
        // The single-quoted params are turned into JSON by BridgeTestSupport, which swaps single
        // quotes for double quotes when the text has no double quote.
        assertEquals(true, call(page, "tb.setBizParam", "{'params':{'pid':'p1'}}").get("success"));
        // The answer holds both the pid just set and the launch's sessionId, so setBizParam adds
        // to the launch params rather than replacing them.
        JSONObject biz = call(page, "tbGetBizParam", null);
        assertEquals("p1", biz.get("pid"));
        assertEquals("s1", biz.get("sessionId"));
        // The page URL is the one BridgeTestSupport.open launched the app with.
        assertTrue(call(page, "bc.getPageUrl", null).getString("url").startsWith("https://m.duanqu.com/"));
    }

    @Test
    public void notifyReachesTheListenersAndAnswersOnce() throws Exception {
        List<String> heard = new ArrayList<>();
        // The listener is registered before notify, so the one event is recorded as name=content.
        com.alibaba.alibctriver.extensions.EventCenter.registerEventListener((name, content) -> heard.add(name + "=" + content));
        assertEquals(true, call(page, "bc.notify", "{'name':'n','content':'c'}").get("success"));
        // A single entry shows that the event reached this listener exactly once.
        assertEquals("[n=c]", heard.toString());
    }

    @Test
    public void applinkKeyIsTheGatewaysLinkType() throws Exception {
        JSONObject linkType = new JSONObject();
        linkType.put("data", "taobaolite");
        // The canned gateway answer is keyed by the API's path, and gatewayOk wraps linkType as
        // its data.
        TradeTestSupport.bodies.put("/gw/mtop.taobao.bcbs.applinks.get/", TradeTestSupport.gatewayOk(linkType));
        assertEquals("taobaolite", call(page, "bc.getApplinkKey", "{'itemId':'1'}").get("appType"));
        // With no itemId the call answers error 2 instead of a link type.
        assertEquals(2, call(page, "getApplinkKey", "{}").get("error"));
        // With the canned body gone, the next gateway request gets no ok answer, and the API
        // answers -1001.
        TradeTestSupport.bodies.remove("/gw/mtop.taobao.bcbs.applinks.get/");
        assertEquals(-1001, call(page, "getApplinkKey", "{'itemId':'2'}").get("error"));
    }

    @Test
    public void aMiniProgramTheTradeConfigMarksOpensThroughTriverOpenApp() throws Exception {
        // the container's environment (its application and top screen) is set once a process: as at a process start, this test's
        TriverEnvProxy.init(RuntimeEnvironment.getApplication());
        // Registers the environment service through which the kernel reads the application and top
        // screen.
        RVProxy.set(RVEnvironmentService.class, new TriverEnvProxy());
        assertEquals(true, call(page, "navigateToMiniProgram", "{'appId':'" + MARKED + "','path':'pages/a'}").get("success"));
        // The mini-program is started on the application, not on the host activity that opened the
        // first one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TriverMainActivity.class.getName(), next.getComponent().getClassName());
        // Triver's launch data travels in the ariverStartBundle parcelable extra.
        StartClientBundle start = next.getParcelableExtra("ariverStartBundle", StartClientBundle.class);
        assertEquals(MARKED, start.appId);
        assertEquals("pages/a", start.startParams.getString("page"));
        // referAppId is the calling mini-program's id, APP_ID.
        assertEquals(BridgeTestSupport.APP_ID, start.startParams.getString("referAppId"));
        // The caller's triverOverParams are carried into the new app's start params.
        assertEquals("s1", start.startParams.getBundle("triverOverParams").getString("sessionId"));
    }

    @Test
    public void jumpNativeRebateAndNavigateOutsideConvertThroughTheGateway() throws Exception {
        // a detail link is converted by the gateway; the converted link's app isn't here: its launch code
        assertEquals(310, call(page, "tbJumpNative", "{'url':'https://item.taobao.com/item.htm?id=2','linkKey':'taobao'}").get("error"));
        // The recorded gateway requests contain the item link, so the conversion went through the
        // gateway before launching failed.
        assertTrue(TradeTestSupport.requests.toString().contains("item.htm?id=2"));
        // Empty params answer error 2 without reaching the gateway.
        assertEquals(2, call(page, "tbJumpNative", "{}").get("error"));
        // rebate needs a detail or shop page; the ad SDK gives no click id
        assertEquals("url is not shop or detail", call(page, "tbRebate", null).get("errorMessage"));
        // Setting ori_url on the page's start params makes it a detail page, so the second
        // tbRebate call passes the check that the first one failed.
        page.getStartParams().putString("ori_url", "https://item.taobao.com/item.htm?id=1");
        JSONObject rebate = call(page, "tbRebate", null);
        assertEquals("https://s.click.taobao.com/t?e=1", rebate.get("url"));
        assertEquals("", rebate.get("clickid"));
        // a registered navigator takes an outside link, else the web container loads it
        assertEquals(Boolean.TRUE, call(page, "bcNavigateToOutside", "{'url':'https://m.example/x'}").get("success"));
        // With no navigator registered, the web container is started with the link in its loadUrl
        // extra.
        assertEquals("https://m.example/x", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("loadUrl"));
        // The navigator returns true for links containing m.example, so it takes this link and the
        // answer's info changes.
        AlibcNavigateCenter.registerNavigateUrl((context, url) -> url.contains("m.example"));
        assertEquals("url load by third app", call(page, "bcNavigateToOutside", "{'url':'https://m.example/x'}").get("info"));
    }

    @Test
    public void jumpNativeAnswersAnErrorWhenTheApplinkSdkIsAbsent() throws Exception {
        AlibcSdkManager.getInstance().unRegisterSdk("applink_sdk");
        try {
            assertEquals(-1, call(page, "tbJumpNative", "{'url':'https://item.taobao.com/item.htm?id=2','linkKey':'taobao'}").get("error"));
        } finally {
            AlibcSdkManager.getInstance().registerSDK("applink_sdk", "com.alibaba.alibcapplink.AlibcApplink");
        }
    }
}

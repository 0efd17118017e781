package com.alibaba.triver.bridge;

import static com.alibaba.triver.bridge.BridgeTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.container.TriverMainActivity;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The trade SDK's JS APIs in the container (AlibcBridgeExtension) and the navigation it hooks, after the SDK's init. */
@RunWith(RobolectricTestRunner.class)
public class AlibcBridgeTest {
    private App app;
    private Page page;

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
        JSONObject config = TradeTestSupport.config();
        config.put("urlTypeConfig", JSONObject.parseArray("[{\"type\":\"miniapp\",\"pattern\":[\"^https://m\\\\.miniapp\\\\.example/(.*)\"]}]"));
        TradeTestSupport.init(config);
        Bundle params = new Bundle();
        Bundle over = new Bundle();
        over.putString("sessionId", "s1");
        params.putBundle("triverOverParams", over);
        TriverMainActivity screen = BridgeTestSupport.open("", params);
        app = screen.getApp2();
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
        assertEquals("s1", call(page, "tb.getAlibcBizParam", null).get("sessionId"));
        assertEquals(true, call(page, "tb.setBizParam", "{'params':{'pid':'p1'}}").get("success"));
        JSONObject biz = call(page, "tbGetBizParam", null);
        assertEquals("p1", biz.get("pid"));
        assertEquals("s1", biz.get("sessionId"));
        assertTrue(call(page, "bc.getPageUrl", null).getString("url").startsWith("https://m.duanqu.com/"));
    }

    @Test
    public void notifyReachesTheListenersAndAnswersOnce() throws Exception {
        List<String> heard = new ArrayList<>();
        com.alibaba.alibctriver.extensions.EventCenter.registerEventListener((name, content) -> heard.add(name + "=" + content));
        assertEquals(true, call(page, "bc.notify", "{'name':'n','content':'c'}").get("success"));
        assertEquals("[n=c]", heard.toString());
    }

    @Test
    public void applinkKeyIsTheGatewaysLinkType() throws Exception {
        JSONObject linkType = new JSONObject();
        linkType.put("data", "taobaolite");
        TradeTestSupport.bodies.put("/gw/mtop.taobao.bcbs.applinks.get/", TradeTestSupport.gatewayOk(linkType));
        assertEquals("taobaolite", call(page, "bc.getApplinkKey", "{'itemId':'1'}").get("appType"));
        assertEquals(2, call(page, "getApplinkKey", "{}").get("error"));
        TradeTestSupport.bodies.remove("/gw/mtop.taobao.bcbs.applinks.get/");
        assertEquals(-1001, call(page, "getApplinkKey", "{'itemId':'2'}").get("error"));
    }
}

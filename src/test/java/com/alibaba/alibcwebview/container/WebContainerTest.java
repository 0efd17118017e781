/*
 * Drives the SDK's web container the way a page would, under Robolectric. setUp registers a login
 * pattern and a native route, opens a page so the SDK starts AlibcWebViewActivity, and builds that
 * activity from the started intent. call() sends JS prompts to the WebView's chrome client, and
 * the interceptor test passes URLs to its WebViewClient. Both rely on the WebView that setUp
 * finds.
 */
package com.alibaba.alibcwebview.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alibaba.alibcapplink.AlibcApplinkUtils;
import com.alibaba.alibclinkpartner.smartlink.config.ALSLUri;
import com.alibaba.alibcprotocol.base.AlibcEventManager;
import com.alibaba.alibcprotocol.base.ICommonListener;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.OpenType;
import com.alibaba.alibcwebview.instance.AlibcWebViewContainer;
import com.alibaba.alibcwebview.jsbridge.AlibcJsBridgeService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.AlibcTrade;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's web container as a page uses it: its JS APIs and the URLs it hands to the interceptors. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    private Activity web;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
        JSONObject config = TradeTestSupport.config();
        // Maps the login page URLs to the "login" business code, which the interceptor test relies
        // on.
        config.getJSONArray("bizPattern").add(JSONObject.parseObject("{\"bizCode\":\"login\",\"pattern\":[\"^https://login\\\\.m\\\\.taobao\\\\.com/login\\\\.htm(.*)\"]}"));
        // Routes a detail page on this host to a native open with a client type, so the applink
        // interceptor takes that URL.
        config.getJSONArray("routeConfig").add(JSONObject.parseObject("{\"match\":\"^https://detail\\\\.tmall\\\\.com/item\\\\.htm\",\"index\":[],\"action\":[{\"openType\":\"native\",\"param\":{\"clientType\":\"tmall\"}}]}"));
        TradeTestSupport.init(config);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        // Opening with OpenType.Auto makes the SDK start its web activity; the next lines wait for
        // that intent and build the activity from it.
        AlibcTrade.openByUrl(host, "https://www.taobao.com/markets/a", showParams, null, null, null);
        TradeTestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        web = Robolectric.buildActivity(AlibcWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The WebView is the second child of the content view's first child, so a change to the
        // container's layout breaks setUp.
        webView = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    @After
    public void tearDown() {
        TradeTestSupport.stop();
    }

    /** The page's call "bc_hybrid:Plugin.action" with JSON params; the answer, or null when none came. */
    private String call(String api, String params) {
        AtomicReference<String> answer = new AtomicReference<>();
        // The receiver reads the result's string value by reflection, since the chrome client
        // writes its answer there.
        JsResult.ResultReceiver receiver = result -> answer.set(ReflectionHelpers.callInstanceMethod(result, "getStringResult"));
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ReflectionHelpers.ClassParameter.from(JsResult.ResultReceiver.class, receiver));
        // The params go in as the prompt's default value, and the API name, prefixed with
        // "bc_hybrid:", goes in as the message. answer is read right after the call returns, so
        // only an answer given during onJsPrompt is seen.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), params, "bc_hybrid:" + api, result);
        return answer.get();
    }

    private static void assertJson(String expected, String actual) {
        // Comparing the parsed objects makes key order irrelevant.
        assertEquals(JSON.parseObject(expected), JSON.parseObject(actual));
    }

    @Test
    public void loginApisAnswerThePageAndAnAuthCheckRefusesThem() {
        assertJson("{\"msg\":\"success\",\"code\":0,\"isLogin\":false}", call("AliBCLogin.isLogin", "{}"));
        assertJson("{\"msg\":\"not signed in\",\"code\":10003}", call("AliBCLogin.login", "{}"));
        assertJson("{\"msg\":\"success\",\"code\":0}", call("AliBCLogin.logout", "{}"));
        // An unknown plugin name is answered with code 2 and a message that names the API.
        assertJson("{\"msg\":\"no such api: AliBCNone.isLogin\",\"code\":2}", call("AliBCNone.isLogin", "{}"));

        AlibcJsBridgeService.AlibcJSAPIAuthCheck refuse = () -> false;
        // The auth checks sit in a shared list reached through a static getter, so the finally
        // block removes the refusing check to keep it away from other tests.
        AlibcJsBridgeService.getAuthChecks().add(refuse);
        try {
            assertJson("{\"msg\":\"no permission\",\"code\":1}", call("AliBCLogin.isLogin", "{}"));
        } finally {
            AlibcJsBridgeService.getAuthChecks().remove(refuse);
        }
    }

    /** The applink plugin registers under its own tag, which the code leaves empty: the page calls ".action". */
    @Test
    public void applinkApisJumpNavigateAndPushAWindow() throws Exception {
        assertJson("{\"msg\":\"\",\"code\":310}", call(".jumpNative", "{\"type\":\"detail\",\"param\":{\"id\":\"1\"},\"url\":\"https://item.taobao.com/item.htm?id=1\",\"linkKey\":\"taobao\"}"));

        // With no "app" listener registered, the call gets no answer.
        assertNull(call(".navigateToOutside", "{\"url\":\"https://m.example/out\"}"));
        Map<String, Object> outside = new HashMap<>();
        ICommonListener listener = (event, params) -> outside.put(event, params.get("url"));
        AlibcEventManager.registerListener("app", listener);
        try {
            assertJson("{\"msg\":\"success\",\"code\":0}", call(".navigateToOutside", "{\"url\":\"https://m.example/out\"}"));
            // The listener receives the event name together with the url param.
            assertEquals("{navigateToOutside=https://m.example/out}", outside.toString());
        } finally {
            AlibcEventManager.unRegisterListener("app");
        }

        // pushWindow gives no answer. It starts a new container activity whose load URL is the
        // given URL with a query appended.
        assertNull(call(".pushWindow", "{\"url\":\"https://www.taobao.com/markets/b\"}"));
        TradeTestSupport.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent pushed = shadowOf(web).getNextStartedActivity();
        assertEquals(AlibcWebViewActivity.class.getName(), pushed.getComponent().getClassName());
        assertTrue(pushed.getStringExtra("loadUrl").startsWith("https://www.taobao.com/markets/b?"));
    }

    /** Before initContainer the container has no page to go back in: it returns quietly, like reload. */
    @Test
    public void goBackBeforeInitReturnsQuietly() {
        // The test passes as long as no exception is thrown.
        new AlibcWebViewContainer().goBack(true);
    }

    /** An open without a client type leaves the shop-app target empty, so the link SDK picks its default. */
    @Test
    public void applinkUriWithoutAClientTypeHasAnEmptyTarget() {
        // buildUri is private, so the test calls it by reflection, with an empty param map.
        ALSLUri uri = ReflectionHelpers.callStaticMethod(AlibcApplinkUtils.class, "buildUri", ReflectionHelpers.ClassParameter.from(Context.class, web),
                ReflectionHelpers.ClassParameter.from(String.class, "https://item.taobao.com/item.htm?id=1"), ReflectionHelpers.ClassParameter.from(Map.class, new HashMap<>()));
        assertEquals("", uri.target);
    }

    @Test
    public void eachInterceptorTakesItsUrlsAndOtherUrlsLoad() throws Exception {
        // takes reports whether the WebViewClient kept the URL from loading in the WebView.
        WebViewClientCheck client = url -> shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // applink: a page with a native route, outside the suite's own pages, opens in the shop app
        assertTrue(client.takes("https://detail.tmall.com/item.htm?id=9"));
        // none: a plain page, opened without track params
        assertFalse(client.takes("https://www.taobao.com/markets/c"));
        // login: signed out, sign-in is refused and the container goes back (closes)
        assertTrue(client.takes("https://login.m.taobao.com/login.htm?redirect=x"));
        assertTrue(web.isFinishing());
        // h5: once an open carried track params, the page reloads with them
        AlibcTrade.openByUrl(web, "https://www.taobao.com/markets/d", new AlibcShowParams(), null, Collections.singletonMap("k", "v"), null);
        TradeTestSupport.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        assertTrue(client.takes("https://www.taobao.com/markets/c"));
        String reloaded = shadowOf(webView).getLastLoadedUrl();
        // The param "k=v" is URL-encoded twice inside ybhpss: "=" becomes "%3D", then "%" becomes
        // "%25", which gives "k%253Dv".
        assertTrue(reloaded, reloaded.startsWith("https://www.taobao.com/markets/c?") && reloaded.contains("ybhpss=k%253Dv"));
    }

    /**
     * Lets a lambda stand for the interceptor's yes-or-no answer.
     */
    private interface WebViewClientCheck {
        boolean takes(String url);
    }
}

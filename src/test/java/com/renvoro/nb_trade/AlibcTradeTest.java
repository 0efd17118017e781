/*
 * Robolectric tests that drive AlibcTrade's code-based and URL-based opens and check the result
 * codes they report, the pages they start and the network requests they make. Each test runs
 * between TradeTestSupport.start and stop, which supply a config to init and record requests.
 * Opens report through one shared callback that writes "ok <code>" or "fail <code>" into an atomic
 * holder. Because some opens finish asynchronously, tests wait until the holder or the activity's
 * started-intent queue is filled before asserting.
 */
package com.renvoro.nb_trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcDegradeType;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibcprotocol.param.OpenType;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.callback.AlibcTradeCallback;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AlibcTradeTest {

    private static final String DETAIL = "suite://bc.suite.basic/bc.template.detail";
    /**
     * Null until the callback fires; tests that open twice reset it so the second assertion sees
     * only the second code.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private final AlibcTradeCallback callback = new AlibcTradeCallback() {
        @Override
        public void onSuccess(int code) {
            result.set("ok " + code);
        }

        @Override
        public void onFailure(int code, String msg) {
            result.set("fail " + code);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
        // The activity is taken through its full lifecycle so that intents it starts are captured
        // by its shadow for later inspection.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Paired with start in setUp, so every test begins from the same support state.
        TradeTestSupport.stop();
    }

    /**
     * Uses the default config; without this call opens fail with 1500, as
     * openFailsBeforeInitAndWithAnUnknownSuite shows.
     */
    private void init() throws Exception {
        TradeTestSupport.init(TradeTestSupport.config());
    }

    /**
     * Opens the detail suite for item id 123 with auto open type, the H5 degrade type and a taoke
     * pid, then waits for the callback.
     */
    private void openDetail() throws Exception {
        AlibcBizParams bizParams = new AlibcBizParams();
        bizParams.setId("123");
        bizParams.setExtParams(new HashMap<>());
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        showParams.setClientType("taobao");
        showParams.setBackUrl("szmf://");
        showParams.setDegradeType(AlibcDegradeType.H5);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams("mm_1_2_3");
        AlibcTrade.openByCode(activity, DETAIL, bizParams, showParams, taokeParams, new HashMap<>(), callback);
        // The open completes asynchronously, so assertions that ran before this wait could still
        // read null.
        TradeTestSupport.await(() -> result.get() != null);
    }

    @Test
    public void openByCodeConvertsTheLinkAndOpensInAppWhenTheShopAppIsMissing() throws Exception {
        init();
        openDetail();
        assertEquals("ok 4000", result.get());
        // The page may start after the callback has fired, so this waits separately for a started
        // intent.
        TradeTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlibcDefaultActivity.class.getName(), page.getComponent().getClassName());
        AlibcDefaultActivity fallback = Robolectric.buildActivity(AlibcDefaultActivity.class, page).setup().get();
        // The fallback's layout root is the first child of the content view, and its WebView sits
        // at child index 1.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) fallback.findViewById(android.R.id.content)).getChildAt(0);
        // The WebView must load exactly the URL passed in the intent's loadUrl extra.
        assertEquals(page.getStringExtra("loadUrl"), shadowOf((android.webkit.WebView) root.getChildAt(1)).getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, ((android.webkit.WebView) root.getChildAt(1)).getSettings().getMixedContentMode());
        assertEquals("随时随地 想淘就淘", ((android.widget.TextView) fallback.findViewById(com.alibaba.alibcwebview.R.id.com_taobao_nb_sdk_web_view_title_bar_title)).getText().toString());
        // The request log must contain the item URL built from id 123, which shows the code was
        // converted into a link; the log is printed if the check fails.
        assertTrue(TradeTestSupport.requests.toString(), TradeTestSupport.requests.toString().contains("item.taobao.com/item.htm?id=123"));
    }

    @Test
    public void openFailsBeforeInitAndWithAnUnknownSuite() throws Exception {
        // No await is needed here: before init the callback has already fired with 1500 when the
        // call returns.
        AlibcTrade.openByCode(activity, DETAIL, null, null, null, null, callback);
        assertEquals("fail 1500", result.get());
        // callers such as the common listener give no callback: the open ends quietly
        AlibcTrade.openByUrl(activity, "https://www.taobao.com/markets/a", new AlibcShowParams(), null, null, null);
        // Neither failed open starts any page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        init();
        result.set(null);
        // The suite path "none" is not known to the initialized SDK, so the open fails with 2000.
        AlibcTrade.openByCode(activity, "suite://bc.suite.basic/none", null, new AlibcShowParams(), null, null, callback);
        assertEquals("fail 2000", result.get());
    }

    /** A config that marks this SDK version expired (misc.st 0) stops every open with 1300. */
    @Test
    public void openIsRefusedWith1300WhenTheConfigExpiresTheSdk() throws Exception {
        JSONObject config = TradeTestSupport.config();
        // Only the misc entry of the default config is replaced.
        config.put("misc", JSONObject.parseObject("{\"st\":0}"));
        TradeTestSupport.init(config);
        openDetail();
        assertEquals("fail 1300", result.get());
        // The refusal happens before any page is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openByUrlOpensAnH5PageInTheWebContainer() throws Exception {
        init();
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        AlibcTrade.openByUrl(activity, "https://www.taobao.com/markets/a", showParams, null, null, callback);
        TradeTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        // A plain URL opens in the web container activity rather than the fallback activity used
        // by the detail test.
        assertEquals("com.alibaba.alibcwebview.container.AlibcWebViewActivity", page.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(com.alibaba.alibcwebview.container.AlibcWebViewActivity.class, page).setup().get();
        assertTrue(web.findViewById(com.alibaba.alibcwebview.R.id.com_taobao_nb_sdk_web_view_title_bar).isShown());
        assertEquals("ok 4000", result.get());
    }

    @Test
    public void openByUrlRefusesOAuthAuthorizeUrls() throws Exception {
        init();
        AlibcTrade.openByUrl(activity, "https://oauth.taobao.com/authorize?client_id=1", new AlibcShowParams(), null, null, callback);
        // No callback fires for an OAuth authorize URL; the refusal is shown only as a toast.
        assertNull(result.get());
        assertEquals("请使用Auth授权API进行授权", ShadowToast.getTextOfLatestToast());
    }
}

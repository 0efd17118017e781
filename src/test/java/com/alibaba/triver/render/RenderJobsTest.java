/*
 * Tests and shared helpers for a page of a mini-program opened through ServedMiniApp.
 * openWithPackage serves files under a fresh app id and opens the app from a bare activity. prompt
 * simulates a JS bridge call by invoking the core WebView's chrome client onJsPrompt. call then
 * waits for the reply evaluated back into the page. coreOf unwraps the render's WVUCWebView to the
 * WebView whose shadow records loaded URLs and evaluated JS. The static mini is shared with other
 * test classes, which also stop it through stopServed.
 */
package com.alibaba.triver.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.text.method.PasswordTransformationMethod;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.triver.ServedMiniApp;
import com.alibaba.triver.triver_render.render.RenderBridgeUtils;
import com.alibaba.triver.triver_render.render.WebViewRender;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** A page of an opened mini-program: rendered from its package, its JS calls reaching the kernel's bridge. */
@RunWith(RobolectricTestRunner.class)
public class RenderJobsTest {

    /**
     * This holds the app served most recently, so that stopServed can stop it and tests can read
     * its vhost.
     */
    static ServedMiniApp mini;
    /**
     * Each open gets a new id, because apps' info and packages stay cached. The counter is
     * pre-incremented, so the first open uses 3000000018000001 and the second 3000000018000002.
     */
    private static long opened;

    /**
     * Serves a package of name/content pairs (and a 3x2 image img/a.png) as a new app (apps' info and
     * packages stay cached), opens it through the trade SDK and waits for its entry page.
     */
    public static App openWithPackage(String query, String... files) throws Exception {
        mini = new ServedMiniApp(String.valueOf(3000000018000000L + ++opened)).start();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 3x2 bitmap becomes img/a.png, which lets the canvas preload test check the decoded
        // size.
        android.graphics.Bitmap.createBitmap(3, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        mini.with("img/a.png", png.toByteArray()).serve(files);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        App app = ServedMiniApp.prepared(mini.open(from, query));
        // An app that opens without an active page fails here rather than inside a later helper.
        assertNotNull("entry page", app.getActivePage());
        return app;
    }

    public static void stopServed() {
        if (mini != null) {
            mini.stop();
            mini = null;
        }
    }

    @After
    public void tearDown() {
        stopServed();
    }

    /**
     * This is incremented on every prompt, so each call gets a distinct clientId such as
     * "native_1" and its reply can be told apart.
     */
    private static int nextCall;

    /** The page's JS calls an API through the bridge: a prompt to the chrome client. */
    static String prompt(Page page, String func, String param) throws Exception {
        WebView core = coreOf(page);
        String clientId = "native_" + (++nextCall);
        // JsResult's ResultReceiver is a nested interface that is not public, so it is loaded by
        // name. The proxy answers null to every method, so any confirm of the result does nothing.
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object noAnswer = java.lang.reflect.Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        // JsPromptResult is built through its receiver constructor by reflection, using that
        // proxy.
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class, ReflectionHelpers.ClassParameter.from(receiver, noAnswer));
        // The message is the bridge's JSON. param is inserted raw, so callers must pass valid
        // JSON, and the bridge token goes in as the prompt's default value. onJsPrompt must return
        // true, meaning the prompt was handled.
        assertTrue(shadowOf(core).getWebChromeClient().onJsPrompt(core, page.getPageURI(), RenderBridgeUtils.getBridgeToken(page),
                "{\"func\":\"" + func + "\",\"param\":" + param + ",\"clientId\":\"" + clientId + "\"}", result));
        // Idling runs the work that the handler posted to the main looper. The reply itself may
        // come later, which is why call waits.
        shadowOf(Looper.getMainLooper()).idle();
        return clientId;
    }

    /** A call, and what the page is sent back for it. */
    static String call(Page page, String func, String param) throws Exception {
        WebView core = coreOf(page);
        String clientId = prompt(page, func, param);
        // String.valueOf guards the case where the WebView has not evaluated any JS yet.
        TradeTestSupport.await(() -> String.valueOf(shadowOf(core).getLastEvaluatedJavascript()).contains(clientId));
        String answer = shadowOf(core).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains(clientId));
        return answer;
    }

    static WebView coreOf(Page page) {
        return ((WVUCWebView) page.getRender().getView()).getCoreView();
    }

    /**
     * This builds a minimal main-frame GET request with no headers, just enough for
     * shouldInterceptRequest.
     */
    static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aPageRendersFromItsPackageAndItsJsCallsReachTheBridge() throws Exception {
        Page page = openWithPackage("", "index.html", "<html>page</html>").getActivePage();
        // The entry URL is the package's vhost, then index.html, then the page path as a fragment.
        String entry = mini.vhost + "/index.html#pages/index/index";
        assertTrue(page.getRender() instanceof WebViewRender);
        WebView core = coreOf(page);
        // The check uses startsWith, so anything appended after the fragment still passes.
        assertTrue(shadowOf(core).getLastLoadedUrl(), shadowOf(core).getLastLoadedUrl().startsWith(entry));

        WebResourceResponse html = shadowOf(core).getWebViewClient().shouldInterceptRequest(core, get(entry));
        assertEquals("text/html", html.getMimeType());
        assertEquals("<html>page</html>", new String(html.getData().readAllBytes(), StandardCharsets.UTF_8));
        // A path that is not in the package is not intercepted, and null leaves the request to the
        // WebView.
        assertNull(shadowOf(core).getWebViewClient().shouldInterceptRequest(core, get(mini.vhost + "/missing.js")));

        String answer = call(page, "setTinyLocalStorage", "{\"key\":\"k\",\"data\":\"v\"}");
        assertTrue(answer, answer.contains("success"));
        // a package without a worker script gives the app no worker
        assertNull(EngineUtils.getWorker(page.getApp().getEngineProxy()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePagesRenderCreatesTheEmbeddedViewsTheInitPointsRegistered() throws Exception {
        Page page = openWithPackage("", "index.html", "<html>page</html>").getActivePage();
        // Each row holds the element type, the element id and the expected suffix of the created
        // class's simple name.
        String[][] views = {{"input", "i1", "InputEmbedView"}, {"canvas", "c1", "EmbedGCanvasView"}, {"video", "v1", "TriverEmbedVideoView"},
                {"web-view", "w1", "WebViewEmbedView"}, {"live-player", "l1", "TBLiveEmbedView"}};
        for (String[] view : views) {
            // prompt is used instead of call, so the test does not wait for the reply. The view is
            // looked up by its element id straight after.
            prompt(page, "NBComponent.render", "{\"element\":\"" + view[1] + "\",\"type\":\"" + view[0] + "\",\"props\":{\"width\":100,\"height\":40}}");
            IEmbedView created = page.getPageContext().getEmbedViewManager().findViewById(view[1]);
            assertNotNull(view[0], created);
            assertTrue(created.getClass().getName(), created.getClass().getSimpleName().endsWith(view[2]));
        }
        // the input answers its render, and its events go out to the page
        assertTrue(call(page, "NBComponent.render", "{\"element\":\"i1\",\"props\":{\"value\":\"\"}}").contains("success"));
        // The test takes the EditText as the second child of the render's view.
        EditText input = (EditText) ((ViewGroup) page.getRender().getView()).getChildAt(1);
        input.setText("a");
        // Setting the text has to produce an nbcomponent.input event in the page's JS.
        TradeTestSupport.await(() -> String.valueOf(shadowOf(coreOf(page)).getLastEvaluatedJavascript()).contains("nbcomponent.input"));
        assertTrue(shadowOf(coreOf(page)).getLastEvaluatedJavascript().contains("nbcomponent.input"));
        // a maxlength of -1 sets no limit, and a password input masks what is typed
        assertTrue(call(page, "NBComponent.render", "{\"element\":\"i1\",\"props\":{\"maxlength\":-1,\"password\":true}}").contains("success"));
        input.append("bc");
        // Exactly "bc" is expected, so the "a" typed earlier is not kept after the re-render.
        assertEquals("bc", input.getText().toString());
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        // An element type with no registered view answers with an error.
        assertTrue(call(page, "NBComponent.render", "{\"element\":\"x1\",\"type\":\"marquee\"}").contains("error"));
        // with the canvas made, its images preload from the package, decoded at their own size
        String preloaded = call(page, "preloadCanvasImage", "{\"urls\":[\"img/a.png\"]}");
        // The escaped fields show the image decoded at 3 by 2, the size of the PNG that
        // openWithPackage served.
        assertTrue(preloaded, preloaded.contains("img/a.png") && preloaded.contains("\\\"width\\\":3,") && preloaded.contains("\\\"height\\\":2}"));
    }

    @Test
    public void pullRefreshInTheUrlLetsThePageStartARefresh() throws Exception {
        // The query starts with "&" because it is appended to the URL that is opened.
        Page page = openWithPackage("&pullRefresh=true", "index.html", "<html>page</html>").getActivePage();
        String answer = call(page, "startPullDownRefresh", "{}");
        assertTrue(answer, answer.contains("success"));
    }
}

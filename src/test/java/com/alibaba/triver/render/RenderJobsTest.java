package com.alibaba.triver.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.DefaultPageContext;
import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.extension.PackageQueryPoint;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.triver.Triver;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.triver_render.render.RenderBridgeUtils;
import com.alibaba.triver.triver_render.render.WebViewRender;
import com.alibaba.triver.utils.ZCacheInfoUtils;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** A page of an opened mini-program: rendered from its package, its JS calls reaching the kernel's bridge. */
@RunWith(RobolectricTestRunner.class)
public class RenderJobsTest {

    static final String APP_ID = "3000000012345678";
    public static final String VHOST = "https://" + APP_ID + ".hybrid.miniapp.example";
    static final String MINI_APP = "https://m.duanqu.com/?_ariver_appid=" + APP_ID + "&page=pages%2Findex%2Findex";

    /** Opens the app's screen and installs its package where the container's resource classes read it. */
    public static App openWithPackage(String file, String content) throws Exception {
        Triver.initNecessary(RuntimeEnvironment.getApplication());
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Triver.openApp(from, Uri.parse(MINI_APP), new Bundle());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        TriverMainActivity screen = Robolectric.buildActivity(TriverMainActivity.class, intent).setup().get();
        App app = ((com.alibaba.ariver.app.activity.ActivityHelper) ReflectionHelpers.getField(screen, "activityHelper")).getApp();

        AppInfoModel info = new AppInfoModel();
        info.setAppId(APP_ID);
        info.setVersion("1.0.0");
        info.setVhost(VHOST);
        info.setPackageUrl("https://pkg.example/" + APP_ID + "-1.0.0.zip");
        AppModel model = new AppModel();
        model.setAppInfoModel(info);
        File dir = new File(ZCacheInfoUtils.getAppPath(info.getPackageUrl()));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        new File(dir, "img").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "img/a.png"))) {
            android.graphics.Bitmap.createBitmap(3, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        app.setData(AppModel.class, model);
        // as preparing an app does: its vhost is where its package's resources are found
        app.getStartParams().putString("onlineHost", VHOST);
        ResourceContext resourceContext = new ResourceContext();
        resourceContext.setApp(app);
        resourceContext.setMainPackage(ExtensionPoint.as(PackageQueryPoint.class).node(app).create().getMainPackage(resourceContext));
        resourceContext.getMainPackage().setup(false);
        ResourceContextManager.getInstance().put(APP_ID, resourceContext);
        return app;
    }

    /** A page of the app on its screen, as the app pushes one (its title bar left out). */
    public static Page pageOf(App app, String url) {
        PageNode page = new PageNode(app, url, app.getStartParams(), new Bundle());
        ((AppNode) app).pushChild(page);
        page.bindContext(new DefaultPageContext((Activity) app.getAppContext().getContext(), null, null));
        return page;
    }

    private static int nextCall;

    /** The page's JS calls an API through the bridge: a prompt to the chrome client. */
    static String prompt(Page page, String func, String param) throws Exception {
        WebView core = coreOf(page);
        String clientId = "native_" + (++nextCall);
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object noAnswer = java.lang.reflect.Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class, ReflectionHelpers.ClassParameter.from(receiver, noAnswer));
        assertTrue(shadowOf(core).getWebChromeClient().onJsPrompt(core, VHOST, RenderBridgeUtils.getBridgeToken(page),
                "{\"func\":\"" + func + "\",\"param\":" + param + ",\"clientId\":\"" + clientId + "\"}", result));
        shadowOf(Looper.getMainLooper()).idle();
        return clientId;
    }

    /** A call, and what the page is sent back for it. */
    static String call(Page page, String func, String param) throws Exception {
        WebView core = coreOf(page);
        String clientId = prompt(page, func, param);
        TradeTestSupport.await(() -> String.valueOf(shadowOf(core).getLastEvaluatedJavascript()).contains(clientId));
        String answer = shadowOf(core).getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains(clientId));
        return answer;
    }

    static WebView coreOf(Page page) {
        return ((WVUCWebView) page.getRender().getView()).getCoreView();
    }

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
        App app = openWithPackage("index.html", "<html>page</html>");
        Page page = pageOf(app, VHOST + "/index.html#pages/index/index");
        assertTrue(page.getRender() instanceof WebViewRender);
        WebView core = coreOf(page);
        assertEquals(VHOST + "/index.html#pages/index/index", shadowOf(core).getLastLoadedUrl());

        WebResourceResponse html = shadowOf(core).getWebViewClient().shouldInterceptRequest(core, get(VHOST + "/index.html#pages/index/index"));
        assertEquals("text/html", html.getMimeType());
        assertEquals("<html>page</html>", new String(html.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertNull(shadowOf(core).getWebViewClient().shouldInterceptRequest(core, get(VHOST + "/missing.js")));

        String answer = call(page, "setTinyLocalStorage", "{\"key\":\"k\",\"data\":\"v\"}");
        assertTrue(answer, answer.contains("success"));
    }

    @Test
    public void thePagesRenderCreatesTheEmbeddedViewsTheInitPointsRegistered() throws Exception {
        App app = openWithPackage("index.html", "<html>page</html>");
        Page page = pageOf(app, VHOST + "/index.html#pages/index/index");
        String[][] views = {{"input", "i1", "InputEmbedView"}, {"canvas", "c1", "EmbedGCanvasView"}, {"video", "v1", "TriverEmbedVideoView"},
                {"web-view", "w1", "WebViewEmbedView"}, {"live-player", "l1", "TBLiveEmbedView"}};
        for (String[] view : views) {
            prompt(page, "NBComponent.render", "{\"element\":\"" + view[1] + "\",\"type\":\"" + view[0] + "\",\"props\":{\"width\":100,\"height\":40}}");
            IEmbedView created = page.getPageContext().getEmbedViewManager().findViewById(view[1]);
            assertNotNull(view[0], created);
            assertTrue(created.getClass().getName(), created.getClass().getSimpleName().endsWith(view[2]));
        }
        // the input answers its render, and its events go out to the page
        assertTrue(call(page, "NBComponent.render", "{\"element\":\"i1\",\"props\":{\"value\":\"\"}}").contains("success"));
        EditText input = (EditText) ((ViewGroup) page.getRender().getView()).getChildAt(1);
        input.setText("a");
        TradeTestSupport.await(() -> String.valueOf(shadowOf(coreOf(page)).getLastEvaluatedJavascript()).contains("nbcomponent.input"));
        assertTrue(shadowOf(coreOf(page)).getLastEvaluatedJavascript().contains("nbcomponent.input"));
        assertTrue(call(page, "NBComponent.render", "{\"element\":\"x1\",\"type\":\"marquee\"}").contains("error"));
        // with the canvas made, its images preload from the package
        String preloaded = call(page, "preloadCanvasImage", "{\"urls\":[\"img/a.png\"]}");
        // decoded (a bitmap that failed to load has no size)
        assertTrue(preloaded, preloaded.contains("img/a.png") && !preloaded.contains("\\\"width\\\":0"));
    }
}

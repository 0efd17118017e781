/*
 * Robolectric tests follow the container's open path for app info, package download and launch
 * prepare, including the error, cache, template, plugin and router-channel cases. setUp runs a
 * loopback HttpServer that records each request path in fileRequests and answers it from a
 * per-path queue in answers, then from files, and otherwise with 404. Gateway answers go into
 * TradeTestSupport.bodies, and gateway requests are counted from TradeTestSupport.requests. A test
 * builds answers with appModel and gatewayAnswer and packages with zip, opens through
 * Triver.openApp, then blocks in awaitPrepared before checking page URIs, error codes, installed
 * files and request counts.
 */
package com.alibaba.triver.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdatePluginParam;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.appinfo.channel.AppInfoRouterChannel;
import com.alibaba.triver.appinfo.core.AppInfoCoreManager;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.resource.TriverResourcePackage;
import com.alibaba.triver.utils.ZCacheInfoUtils;
import com.renvoro.nb_trade.core.TradeTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** App info, packages and the launch prepare on the container's open path. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoJobsTest {

    /**
     * Path of the app-info gateway API: the key of its answer in bodies, and the prefix its
     * requests are counted by.
     */
    private static final String APP_INFO_API = "/gw/mtop.taobao.miniapp.appinfo.get/1.0/";
    /**
     * Path to body, served only once the path's queued answers are used up; concurrent because the
     * server's handler thread reads it while the test thread writes.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Answers given once each, in turn, before the path's file. */
    private final Map<String, Deque<byte[]>> answers = new ConcurrentHashMap<>();
    /**
     * Every path the file server received, in arrival order; the handler thread adds while the
     * test thread counts, so a copy-on-write list is used.
     */
    private final List<String> fileRequests = new CopyOnWriteArrayList<>();
    private HttpServer fileServer;
    private String fileHost;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
        // packages (zip bytes) come from a loopback server of this test
        fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, so packages, plugin zips, /appinfo and the /gw
        // gateway all reach this one handler.
        fileServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            fileRequests.add(path);
            Deque<byte[]> queued = answers.get(path);
            // A queued answer is removed as it is given, so each is used once. For example, with
            // queue [A, B] and files holding C, four requests get A, B, C, C.
            byte[] body = queued != null && !queued.isEmpty() ? queued.poll() : files.get(path);
            // A length of -1 sends a 404 with no body; a 200 declares the exact body length before
            // it is written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        fileServer.start();
        // Port 0 let the system pick a free port, so the host is read from the bound address only
        // after start.
        fileHost = "http://127.0.0.1:" + fileServer.getAddress().getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container is inited against the support's application only once the trade support is
        // running.
        Triver.initNecessary(TradeTestSupport.app());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        fileServer.stop(0);
        TradeTestSupport.stop();
    }

    /** An app the gateway answers with: its package at /pkg/&lt;appId&gt;.zip of the file server. */
    private JSONObject appModel(String appId, JSONObject extendInfo) {
        JSONObject appInfo = new JSONObject();
        appInfo.put("appId", appId);
        appInfo.put("name", "Shop " + appId);
        appInfo.put("deployVersion", "1.0.0");
        // The package URL points at this test's server, so downloads show up in fileRequests under
        // /pkg/.
        appInfo.put("packageUrl", fileHost + "/pkg/" + appId + ".zip");
        appInfo.put("vhost", "https://" + appId + ".h5app.example");
        appInfo.put("templateConfig", new JSONObject());
        JSONObject model = new JSONObject();
        model.put("appInfo", appInfo);
        // A null extendInfo becomes an empty object, so the model always carries the field.
        model.put("extendInfo", extendInfo != null ? extendInfo : new JSONObject());
        model.put("success", true);
        return model;
    }

    private static String gatewayAnswer(JSONObject... apps) {
        JSONObject body = new JSONObject();
        body.put("ret", new String[]{"SUCCESS::ok"});
        // Varargs make data a JSON array of the given models, one per requested app.
        body.put("data", apps);
        return body.toJSONString();
    }

    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream in try-with-resources finishes the archive before the bytes are
        // taken.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Opens the app as the program does and builds its container screen. */
    private ActivityController<TriverMainActivity> open(String appId) throws Exception {
        return open(appId, "");
    }

    /**
     * The query is appended as is, so a non-empty one must start with "&".
     */
    private ActivityController<TriverMainActivity> open(String appId, String query) throws Exception {
        Uri uri = Uri.parse("https://m.duanqu.com/?_ariver_appid=" + appId + "&page=pages%2Findex%2Findex" + query);
        assertTrue(Triver.openApp(activity, uri, new Bundle()));
        // Only the launching activity's shadow is watched here, since Triver.openApp is called
        // with that activity.
        TradeTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(TriverMainActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(TriverMainActivity.class, page).setup();
    }

    private static App app(ActivityController<TriverMainActivity> screen) {
        return screen.get().getApp();
    }

    /** Waits for the launch prepare to end in the entry page or the splash's error. */
    private static void awaitPrepared(App app) throws InterruptedException {
        // Either outcome ends the wait, so callers must check which one happened.
        TradeTestSupport.await(() -> app.getActivePage() != null
                || app.getAppContext().getSplashView().getStatus() == SplashView.Status.ERROR);
    }

    private static String errorCode(App app) {
        // The error status is asserted first, so a launch that succeeded fails the test instead of
        // returning a stale or null code.
        assertEquals(SplashView.Status.ERROR, app.getAppContext().getSplashView().getStatus());
        return app.getData(LaunchMonitorData.class).getErrorCode();
    }

    /** Requests to a path with this app id in their body. */
    private long count(List<String> requests, String prefix, String appId) {
        // Matches by prefix and substring, so an empty appId counts every request under the
        // prefix, as the guard test does.
        return requests.stream().filter(r -> r.startsWith(prefix) && r.contains(appId)).count();
    }

    @Test
    public void openingFetchesAppInfoAndPackageThenShowsTheEntryPageAndASecondOpenUsesTheCache() throws Exception {
        String appId = "3000000020000001";
        TradeTestSupport.bodies.put(APP_INFO_API, gatewayAnswer(appModel(appId, null)));
        // Both the gateway answer and the package are in place before the open, because the
        // prepare fetches them in the same launch.
        files.put("/pkg/" + appId + ".zip", zip("index.html", "<html>shop</html>"));

        ActivityController<TriverMainActivity> screen = open(appId);
        App app = app(screen);
        awaitPrepared(app);
        String vhost = "https://" + appId + ".h5app.example";
        // The entry URI is the vhost, then /index.html, then # and the decoded page param.
        assertEquals(vhost + "/index.html#pages/index/index", app.getActivePage().getPageURI());
        // the package was downloaded, unzipped to the app path and read into the app's main package
        String installPath = ZCacheInfoUtils.getAppPath(fileHost + "/pkg/" + appId + ".zip");
        // The install path is derived from the package URL, so it matches the packageUrl set in
        // appModel.
        assertTrue(new File(installPath, "index.html").exists());
        ResourcePackage mainPackage = ResourceContextManager.getInstance().get(appId).getMainPackage();
        assertTrue(mainPackage instanceof TriverResourcePackage);
        // Package keys are full URLs under the vhost, not paths inside the zip.
        assertTrue(mainPackage.keySet().contains(vhost + "/index.html"));
        // the info is in app_info_center and fresh
        assertEquals(AppInfoStrategy.NONE, AppInfoCoreManager.getAppInfoStrategy(appId, "*"));
        // The first screen is torn down before the second open, so the reopen starts a fresh
        // launch.
        screen.pause().stop().destroy();

        // a second open takes info and package from the cache: no request goes out
        TradeTestSupport.bodies.remove(APP_INFO_API);
        // Had the app info been fetched again, the gateway would have had no answer and the count
        // below would read 2.
        App again = app(open(appId));
        awaitPrepared(again);
        assertNotNull(again.getActivePage());
        assertEquals(1, count(TradeTestSupport.requests, APP_INFO_API, appId));
        assertEquals(1, count(fileRequests, "/pkg/", appId));
    }

    @Test
    public void eachFailedStepShowsItsErrorInTheContainer() throws Exception {
        // the gateway answers that the app can't be had: its code and error page fields are shown
        String offline = "3000000020000002";
        JSONObject failed = appModel(offline, null);
        failed.put("success", false);
        failed.put("errorCode", "APP_OFFLINE");
        failed.put("errorMsg", "offline");
        failed.put("errorInfo", "This app is closed");
        TradeTestSupport.bodies.put(APP_INFO_API, gatewayAnswer(failed));
        App app = app(open(offline));
        awaitPrepared(app);
        // The gateway's errorCode is shown with an AI_CODE_ prefix: APP_OFFLINE becomes
        // AI_CODE_APP_OFFLINE.
        assertEquals("AI_CODE_APP_OFFLINE", errorCode(app));

        // the package can't be downloaded
        String noPackage = "3000000020000003";
        // No file is put for this package, so its download gets a 404.
        TradeTestSupport.bodies.put(APP_INFO_API, gatewayAnswer(appModel(noPackage, null)));
        app = app(open(noPackage));
        awaitPrepared(app);
        assertEquals("PKG_REQ_ERROR_1", errorCode(app));

        // an app under flow limit is stopped before it starts with the limit's code
        String limited = "3000000020000008";
        // needFlowLimit in extendInfo makes the prepare call the limit-check API, and that API's
        // errorCode becomes the launch's code.
        TradeTestSupport.bodies.put(APP_INFO_API, gatewayAnswer(appModel(limited, JSONObject.parseObject("{\"needFlowLimit\":true}"))));
        TradeTestSupport.bodies.put("/gw/mtop.taobao.miniapp.open.limit.check/", "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"errorCode\":\"305\",\"errorMsg\":\"busy\"}}");
        // The package is served, so the failure can only come from the limit check.
        files.put("/pkg/" + limited + ".zip", zip("index.html", "<html>shop</html>"));
        app = app(open(limited));
        awaitPrepared(app);
        assertEquals("305", errorCode(app));
    }

    @Test
    public void withoutTheGatewayTheCachedAppTheTemplateAndTheCachedPluginAreUsed() throws Exception {
        // the config (the trade SDK's mini-program config) lists the network error as a standalone
        // code, the template as allowed and the plugin fallback
        JSONObject appInfoConfig = new JSONObject();
        // Each list is given as a JSON array inside a string, within the config.
        appInfoConfig.put("standaloneErrorCodes", "[\"ANDROID_SYS_NETWORK_ERROR\"]");
        appInfoConfig.put("simpleTemplateIdWhiteList", "[\"6000000000000001\"]");
        appInfoConfig.put("pluginFallbackErrorCodes", "[\"ANDROID_SYS_NETWORK_ERROR\"]");
        JSONObject miniConf = new JSONObject();
        miniConf.put("triver_appinfo_config", appInfoConfig);
        JSONObject config = TradeTestSupport.config();
        config.put("misc", new JSONObject());
        // miniConf is stored in misc as a JSON string, not as an object.
        config.getJSONObject("misc").put("miniConf", miniConf.toJSONString());
        TradeTestSupport.init(config);

        String appId = "3000000020000004";
        JSONObject app = appModel(appId, null);
        // The template id is the one on the white list, and the later open by templateId uses it.
        app.getJSONObject("appInfo").put("templateConfig", JSONObject.parseObject("{\"templateId\":\"6000000000000001\",\"templateVersion\":\"0.1.0\",\"extModel\":{}}"));
        TradeTestSupport.bodies.put(APP_INFO_API, gatewayAnswer(app));
        files.put("/pkg/" + appId + ".zip", zip("index.html", "<html>shop</html>"));
        // This first open, with the gateway answering, fills the caches that the steps below fall
        // back on.
        awaitPrepared(app(open(appId)));
        String plugin = "/gw/mtop.taobao.miniapp.dynamic.plugin.get/1.0/";
        TradeTestSupport.bodies.put(plugin, "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"result\":[{\"appId\":\"5000000000000001\","
                + "\"deployVersion\":\"1.0\",\"developerVersion\":\"1.0.1\",\"packageUrl\":\"" + fileHost + "/plugin.zip\"}]}}");
        // The first plugin update is answered by the gateway, which also caches the plugin's
        // model.
        assertEquals(fileHost + "/plugin.zip", updatePlugin(appId));

        // the gateway is gone: a forced update falls back to the cached app
        TradeTestSupport.bodies.clear();
        // With bodies cleared, the gateway path has no answer; the count of 2 shows the forced
        // update still asked it before falling back.
        App cached = app(open(appId, "&forceUpdate=true"));
        awaitPrepared(cached);
        assertNotNull(cached.getActivePage());
        assertEquals(2, count(TradeTestSupport.requests, APP_INFO_API, appId));
        // an app never fetched is made from the cached template of the app above
        String fromTemplate = "3000000020000005";
        // This id was never served and has no package of its own; the templateId query lets it be
        // built from the template cached above, under its own vhost.
        App assembled = app(open(fromTemplate, "&templateId=6000000000000001"));
        awaitPrepared(assembled);
        assertEquals("https://" + fromTemplate + ".h5app.example/index.html#pages/index/index", assembled.getActivePage().getPageURI());
        // the plugin comes from its cache
        assertEquals(fileHost + "/plugin.zip", updatePlugin(appId));
        // Two plugin requests show the second update did reach the gateway before the cached
        // plugin was returned.
        assertEquals(2, count(TradeTestSupport.requests, plugin, appId));
    }

    /**
     * Gives the plugin's package URL on success or the exception's code on error. The result is
     * read right after the call without waiting, so it is null unless the callback has already
     * run.
     */
    private static String updatePlugin(String appId) {
        UpdatePluginParam param = new UpdatePluginParam(appId, "5000000000000001");
        param.setRequiredVersion("*");
        AtomicReference<String> result = new AtomicReference<>();
        AppUpdaterFactory.createUpdater(appId, new Bundle()).updatePlugin(param, new UpdatePluginCallback() {
            @Override
            public void onSuccess(PluginModel pluginModel) {
                result.set(pluginModel.getPackageUrl());
            }

            @Override
            public void onError(UpdateAppException exception) {
                result.set(exception.getCode());
            }
        });
        return result.get();
    }

    @Test
    public void anUpdateOfOnlyExtraAppsWithNoMainAppAnswersTheirModels() throws Exception {
        String appId = "3000000020000011";
        TradeTestSupport.bodies.put(APP_INFO_API, gatewayAnswer(appModel(appId, null)));
        // No main app is given; the only app asked for comes from the requestApps map, at version
        // "*".
        UpdateAppParam param = new UpdateAppParam(null, null);
        param.setRequestApps(Collections.singletonMap(appId, "*"));
        AtomicReference<String> result = new AtomicReference<>();
        AppUpdaterFactory.createUpdater(appId, new Bundle()).updateApp(param, new UpdateAppCallback() {
            @Override
            public void onSuccess(List<AppModel> appModels) {
                result.set(appModels.get(0).getAppId());
            }

            @Override
            public void onError(UpdateAppException exception) {
                result.set(exception.getCode());
            }
        });
        // This update's callback may come later, so the test waits for it, unlike updatePlugin.
        TradeTestSupport.await(() -> result.get() != null);
        assertEquals(appId, result.get());
    }

    @Test
    public void anAppWithAPresetPackageOpensWithoutAPackageDownload() throws Exception {
        // the gateway answers the framework app at the version of the preset shipped in assets
        String appId = "66666692";
        JSONObject appx = appModel(appId, null);
        // The vhost is the one the preset's resource keys use, which the assert on af-appx.min.js
        // relies on.
        appx.getJSONObject("appInfo").put("vhost", "https://appx");
        TradeTestSupport.bodies.put(APP_INFO_API, gatewayAnswer(appx));
        App app = app(open(appId));
        awaitPrepared(app);
        assertNotNull(app.getActivePage());
        // No /pkg/ request for this id: the package came from the preset, although the gateway
        // answer names a package URL.
        assertEquals(0, count(fileRequests, "/pkg/", appId));
        ResourcePackage mainPackage = ResourceContextManager.getInstance().get(appId).getMainPackage();
        assertTrue(mainPackage.keySet().contains("https://appx/af-appx.min.js"));
    }

    @Test
    public void aGuardErrorCodeOfTheRoutedChannelTakesTheGuardChannelsAnswer() throws Exception {
        // the gateway is this test's server, so that two calls of one path get different answers
        System.setProperty("mtop.gateway", fileHost + "/gw");
        // One channel, fast, covers all app ids at gray 100; its guardConfig sends the NOT_ON_FAST
        // code on to the default channel.
        AppInfoRouterChannel.getInstance().updateRouterConfig("{\"version\":\"4\",\"channels\":[{\"name\":\"fast\",\"type\":\"mtop\","
                + "\"appIds\":[\"*\"],\"gray\":100,\"guardConfig\":{\"errorCode\":[\"NOT_ON_FAST\"],\"channel\":\"default\"}}]}");
        try {
            String guarded = "3000000020000009";
            String other = "3000000020000010";
            files.put("/pkg/" + guarded + ".zip", zip("index.html", "<html>shop</html>"));
            // The three queued answers go out in order: a NOT_ON_FAST refusal, then a success for
            // the guarded app, then a NOT_FOUND refusal for the other app.
            answers.put(APP_INFO_API, new ArrayDeque<>(Arrays.asList(refusal(guarded, "NOT_ON_FAST"),
                    gatewayAnswer(appModel(guarded, null)).getBytes(StandardCharsets.UTF_8), refusal(other, "NOT_FOUND"))));
            App app = app(open(guarded));
            awaitPrepared(app);
            assertNotNull(app.getActivePage());
            // Two app-info requests: the refused one on the routed channel, and the retry the
            // guard sent to the default channel.
            assertEquals(2, count(fileRequests, APP_INFO_API, ""));
            // a code the guard does not list is the routed channel's answer
            app = app(open(other));
            awaitPrepared(app);
            assertEquals("AI_CODE_NOT_FOUND", errorCode(app));
            // The third request is the only one for the other app, because NOT_FOUND is not in the
            // guard's list and so gets no retry.
            assertEquals(3, count(fileRequests, APP_INFO_API, ""));
        } finally {
            // The router config is reset even when an assert fails, so the routed channel does not
            // carry into other tests.
            AppInfoRouterChannel.getInstance().updateRouterConfig(null);
        }
    }

    private byte[] refusal(String appId, String code) {
        JSONObject failed = appModel(appId, null);
        failed.put("success", false);
        failed.put("errorCode", code);
        // Returns bytes, so the answer can sit in the server's answers queue.
        return gatewayAnswer(failed).getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void aRoutedHttpChannelThatCannotSignHereFallsBackToTheGateway() throws Exception {
        // the trade SDK's init gives the app key the request is signed with
        TradeTestSupport.init(TradeTestSupport.config());
        // An http channel whose host is this test's server under /appinfo, routing all app ids at
        // gray 100.
        AppInfoRouterChannel.getInstance().updateRouterConfig("{\"version\":\"3\",\"channels\":[{\"name\":\"cdn\",\"type\":\"http\","
                + "\"onlineHost\":\"" + fileHost + "/appinfo\",\"appIds\":[\"*\"],\"gray\":100}]}");
        try {
            // the security module here holds no key to sign with: the http channel is not sent and
            // the request goes to the gateway instead
            String appId = "3000000020000006";
            TradeTestSupport.bodies.put(APP_INFO_API, gatewayAnswer(appModel(appId, null)));
            files.put("/pkg/" + appId + ".zip", zip("index.html", "<html>shop</html>"));
            App app = app(open(appId));
            awaitPrepared(app);
            assertNotNull(app.getActivePage());
            // No request reached /appinfo, so the http channel was never sent.
            assertEquals(0, count(fileRequests, "/appinfo", ""));
            // The single gateway request is the fallback that supplied the app's info.
            assertEquals(1, count(TradeTestSupport.requests, APP_INFO_API, appId));
        } finally {
            AppInfoRouterChannel.getInstance().updateRouterConfig(null);
        }
    }
}

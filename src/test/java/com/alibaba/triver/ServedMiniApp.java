package com.alibaba.triver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.OpenType;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.container.TriverMainActivity;
import com.renvoro.nb_trade.AlibcTrade;
import com.renvoro.nb_trade.callback.AlibcTradeCallback;
import com.renvoro.nb_trade.core.TradeTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A mini-program served as a user meets it: the trade SDK inited with a key, the app's info on the
 * gateway and its package (a zip of the given files) on a loopback server, opened with
 * AlibcTrade.openByUrl into its container screen.
 */
public final class ServedMiniApp {
    /**
     * The gateway path whose answer carries the app's info.
     */
    public static final String APP_INFO_API = "/gw/mtop.taobao.miniapp.appinfo.get/1.0/";
    public final String appId;
    public final String vhost;
    public final JSONObject appInfo = new JSONObject();
    /** Entries added to the trade SDK's config (e.g. its misc) before start() inits it. */
    public final JSONObject tradeConfig = new JSONObject();
    /**
     * Concurrent maps, because the HTTP server's handler reads them on its own thread while the
     * test writes them.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> binaries = new ConcurrentHashMap<>();
    private HttpServer fileServer;
    private String fileHost;

    public ServedMiniApp(String appId) {
        this.appId = appId;
        // A per-app host name. Page URIs are built on it, as in vhost + "/index.html#...".
        this.vhost = "https://" + appId + ".h5app.example";
    }

    /** Starts the servers and inits the trade SDK so that m.duanqu.com URLs open as mini-programs. */
    public ServedMiniApp start() throws IOException, InterruptedException {
        TradeTestSupport.start();
        // Port 0 picks a free port on loopback. Backlog 0 takes the system default.
        fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fileServer.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // Length -1 means no body, so a missing path gets an empty 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        fileServer.start();
        fileHost = "http://127.0.0.1:" + fileServer.getAddress().getPort();
        JSONObject config = TradeTestSupport.config();
        // This pattern makes m.duanqu.com URLs open as mini-programs. The regex backslashes are
        // escaped once for Java and once for JSON.
        config.put("urlTypeConfig", JSONObject.parseArray("[{\"type\":\"miniapp\",\"pattern\":[\"^https://m\\\\.duanqu\\\\.com/(.*)\"]}]"));
        // tradeConfig is applied after the base entries and can replace them, urlTypeConfig
        // included. Fill it before start().
        config.putAll(tradeConfig);
        TradeTestSupport.init(config);
        // These are defaults. Callers may change appInfo after start() and before serve().
        appInfo.put("appId", appId);
        appInfo.put("name", "Served shop");
        appInfo.put("deployVersion", "1.0.0");
        // This points at the zip that serve() writes under /pkg/<appId>.zip.
        appInfo.put("packageUrl", fileHost + "/pkg/" + appId + ".zip");
        appInfo.put("vhost", vhost);
        appInfo.put("templateConfig", new JSONObject());
        return this;
    }

    public void stop() {
        if (fileServer != null) {
            fileServer.stop(0);
        }
        TradeTestSupport.stop();
    }

    /** Serves the app's info (with appInfo as it stands now) and a package of name/content pairs. */
    public ServedMiniApp serve(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments alternate name and content. An odd count throws on the missing content.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            // Binary files follow the text files. A name used twice makes ZipOutputStream throw a
            // duplicate-entry ZipException.
            for (Map.Entry<String, byte[]> binary : binaries.entrySet()) {
                zip.putNextEntry(new ZipEntry(binary.getKey()));
                zip.write(binary.getValue());
                zip.closeEntry();
            }
        }
        // Each call replaces the package and the app-info answer.
        files.put("/pkg/" + appId + ".zip", bytes.toByteArray());
        JSONObject model = new JSONObject();
        model.put("appInfo", appInfo);
        model.put("extendInfo", new JSONObject());
        model.put("success", true);
        JSONObject body = new JSONObject();
        // A ret of "SUCCESS::ok" marks the gateway call as successful. data holds the one app
        // model.
        body.put("ret", new String[]{"SUCCESS::ok"});
        body.put("data", new JSONObject[]{model});
        // appInfo is turned into text now, so later changes to it need another serve().
        TradeTestSupport.bodies.put(APP_INFO_API, body.toJSONString());
        return this;
    }

    /** Adds a binary file (an image) to the packages served from now on. */
    public ServedMiniApp with(String name, byte[] content) {
        // Only packages built by later serve() calls include this file.
        binaries.put(name, content);
        return this;
    }

    /** Serves a file beside the package (an image the app info names); answers its URL. */
    public String serveFile(String path, byte[] body) {
        files.put(path, body);
        // The file is served at once. No serve() call is needed for it.
        return fileHost + path;
    }

    /** Opens https://m.duanqu.com/?_ariver_appid=...&page=pages/index/index + query through the trade SDK, and builds its screen. */
    public ActivityController<TriverMainActivity> open(Activity from, String query) throws InterruptedException {
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        // The query is appended as is, so it must be empty or start with '&'.
        String url = "https://m.duanqu.com/?_ariver_appid=" + appId + "&page=pages%2Findex%2Findex" + query;
        AlibcTrade.openByUrl(from, url, showParams, null, null, new AlibcTradeCallback() {
            @Override
            public void onSuccess(int code) {
            }

            @Override
            public void onFailure(int code, String msg) {
                // An open failure becomes a test failure, thrown on the thread that calls back.
                throw new AssertionError("open failed: " + code + " " + msg);
            }
        });
        // The start may be recorded on the calling activity or on the application, so both are
        // checked.
        TradeTestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(from).getNextStartedActivity();
        page = page != null ? page : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TriverMainActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(TriverMainActivity.class, page).setup();
    }

    /** Waits for the launch prepare to end in the entry page or the splash's error. */
    public static App prepared(ActivityController<TriverMainActivity> screen) throws InterruptedException {
        App app = screen.get().getApp();
        // Either end stops the wait. A failed start never has an active page, so the splash's
        // ERROR status is checked as well.
        TradeTestSupport.await(() -> app.getActivePage() != null
                || app.getAppContext().getSplashView().getStatus() == SplashView.Status.ERROR);
        return app;
    }
}

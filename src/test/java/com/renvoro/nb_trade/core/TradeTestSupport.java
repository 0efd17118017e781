package com.renvoro.nb_trade.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.callback.AlibcTradeInitCallback;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * A loopback HTTP server that answers the config hosts (https requests are sent to it) and the
 * gateway (system property mtop.gateway), plus SDK state resets between tests.
 */
public final class TradeTestSupport {
    /**
     * Part of the config path served in init, and read back through getAppKey.
     */
    public static final String APP_KEY = "12345678";

    private static HttpServer server;
    /**
     * Keyed by path prefix. Shared by all tests and cleared in start.
     */
    public static final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * One entry per request, as the path, a space, and the request body.
     */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    static {
        try {
            // Once per JVM: https URLs go to the loopback server named by test.https.port.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // Before start sets the port, requests go to port 1, where nothing is expected
                    // to listen, so they fail to connect.
                    String port = System.getProperty("test.https.port", "1");
                    // Only path and query are kept. Every https host reaches the same loopback
                    // server, over plain http.
                    return new URL("http://127.0.0.1:" + port + u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox; it reads the port property on each call
        }
    }

    /** Starts the server; answers 404 for paths with no body set. */
    public static void start() throws IOException, InterruptedException {
        // the app's start runs an init of its own (with no app key it fails): let it end first
        await(() -> AlibcTradeSDK.getInitState() != 1);
        // Resets state left by the application's init or an earlier test.
        SdkInitializer.initState.setState(0);
        bodies.clear();
        requests.clear();
        // Port 0 lets the system pick a free port, which is then published through the system
        // properties below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String body = null;
            // Any matching prefix answers. With several matches the winner depends on map order,
            // so keys should not be prefixes of one another.
            for (Map.Entry<String, String> e : bodies.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    body = e.getValue();
                }
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        // The https handler reads this on every connection, so a new port per test takes effect at
        // once.
        System.setProperty("test.https.port", port);
        System.setProperty("mtop.gateway", "http://127.0.0.1:" + port + "/gw");
        System.setProperty("security.appkey", APP_KEY);
    }

    public static void stop() {
        // The server is null if start failed before creating it.
        if (server != null) {
            server.stop(0);
        }
        // The port property is left set, so later https requests hit a closed port and fail.
        System.clearProperty("mtop.gateway");
        System.clearProperty("security.appkey");
        SdkInitializer.initState.setState(0);
    }

    /** The route config: detail pages of item.taobao.com open natively in the shop app. */
    public static JSONObject config() {
        // st 1 lets opens proceed. Force keeps detail pages on the native route in the shop app.
        return JSONObject.parseObject("{\"st\":1,\"urlTypeConfig\":[],\"bizPattern\":[{\"bizCode\":\"detail\",\"pattern\":[\"^http(s)?://item\\\\.taobao\\\\.com/item\\\\.htm(.*)\"]}],"
                + "\"routeConfig\":[{\"match\":\"^http(s)?://item\\\\.taobao\\\\.com/item\\\\.htm\",\"index\":[],\"action\":[{\"openType\":\"native\",\"param\":{\"clientType\":\"taobao\",\"force\":true}}]}]}");
    }

    /**
     * Serves the config, the detail suite and a link-convert answer, then runs asyncInit through to
     * success with both configs loaded.
     */
    public static void init(JSONObject config) throws InterruptedException {
        // The path holds the app key, so a different APP_KEY needs the same change here.
        bodies.put("/5.0.1.9/" + APP_KEY + "/1.0.0/android/fg_rule.htm", signed(config));
        JSONObject page = JSONObject.parseObject("{\"suites\":[{\"code\":\"bc.suite.basic\",\"funcs\":[{\"code\":\"bc.template.detail\",\"baseUrl\":\"https://item.taobao.com/item.htm\"}]}]}");
        bodies.put("/5.0.1.9/android/codes.htm", signed(page));
        JSONObject converted = new JSONObject();
        converted.put("url", "https://s.click.taobao.com/t?e=1");
        converted.put("status", "1");
        // A link-convert answer with status "1" and the converted URL.
        bodies.put("/gw/mtop.alimama.union.xt.biz.open.api.entry.up/", gatewayOk(converted));
        // Kept so the await waits for newly loaded objects, compared by identity, not for those
        // left by an earlier init.
        ConfigDO oldConfig = AlibcConfigService.getInstance().getConfig();
        PageDO oldPage = AlibcConfigService.getInstance().getPage();
        AtomicReference<Boolean> done = new AtomicReference<>();
        AlibcTradeSDK.asyncInit(app(), new HashMap<>(), new AlibcTradeInitCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                done.set(false);
            }
        });
        // After a timeout done may still be null, which also ends in "init failed".
        await(() -> done.get() != null && AlibcConfigService.getInstance().getPage() != oldPage
                && AlibcConfigService.getInstance().getConfig() != oldConfig);
        if (!Boolean.TRUE.equals(done.get())) {
            throw new AssertionError("init failed");
        }
    }

    /** The JSON with the sign the SDK checks. */
    public static String signed(JSONObject json) {
        // The old sign is removed first, so the sign covers the JSON without it. The argument
        // itself is changed.
        json.remove("sign");
        json.put("sign", AlibcCommonUtils.getMD5Sign(json.toJSONString()));
        return json.toJSONString();
    }

    /** A gateway answer: {"ret":["SUCCESS::ok"],"data":data}. */
    public static String gatewayOk(JSONObject data) {
        JSONObject body = new JSONObject();
        // The "SUCCESS::ok" entry in ret marks the call as successful.
        body.put("ret", new String[]{"SUCCESS::ok"});
        body.put("data", data);
        return body.toJSONString();
    }

    /** Marks this the main process (Robolectric gives none). */
    public static Application app() {
        // The process name is set to the package name on every call, undoing any other name a test
        // set.
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName(app.getPackageName());
        return app;
    }

    /** The application, left in whatever process the test set. */
    public static Application app2() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock timeout. On timeout it returns quietly, so callers must assert afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper by background threads. The sleep gives those
            // threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One last pass runs tasks posted just as the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

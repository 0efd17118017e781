package com.renvoro.nb_trade.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.fastjson.JSONObject;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A loopback HTTP server that answers the config hosts (https requests are sent to it) and the
 * gateway (system property mtop.gateway), plus SDK state resets between tests.
 */
public final class TradeTestSupport {
    public static final String APP_KEY = "12345678";

    private static HttpServer server;
    public static final Map<String, String> bodies = new ConcurrentHashMap<>();
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    static {
        try {
            // Once per JVM: https URLs go to the loopback server named by test.https.port.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String port = System.getProperty("test.https.port", "1");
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
        SdkInitializer.initState.setState(0);
        bodies.clear();
        requests.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String body = null;
            for (Map.Entry<String, String> e : bodies.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    body = e.getValue();
                }
            }
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("test.https.port", port);
        System.setProperty("mtop.gateway", "http://127.0.0.1:" + port + "/gw");
        System.setProperty("security.appkey", APP_KEY);
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("mtop.gateway");
        System.clearProperty("security.appkey");
        SdkInitializer.initState.setState(0);
    }

    /** The JSON with the sign the SDK checks. */
    public static String signed(JSONObject json) {
        json.remove("sign");
        json.put("sign", AlibcCommonUtils.getMD5Sign(json.toJSONString()));
        return json.toJSONString();
    }

    /** A gateway answer: {"ret":["SUCCESS::ok"],"data":data}. */
    public static String gatewayOk(JSONObject data) {
        JSONObject body = new JSONObject();
        body.put("ret", new String[]{"SUCCESS::ok"});
        body.put("data", data);
        return body.toJSONString();
    }

    /** Marks this the main process (Robolectric gives none). */
    public static Application app() {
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

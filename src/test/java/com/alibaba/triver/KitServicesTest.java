/*
 * Tests the container kit's services under Robolectric, with TradeTestSupport's local server. init
 * passes a mini-program config through the trade SDK's init and into the container's config
 * switches. The prefetch tests drive OnPreloadPoint and DataPreloadJob, then read the results back
 * from MtopRequestCache and HttpRequestCache. The last test checks that TriverEventCenter delivers
 * each event on the thread the event asks for.
 */
package com.alibaba.triver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.alibctriver.AlibcTRiver;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.ContainerModel;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.event.EventListener;
import com.alibaba.triver.kit.api.event.SimpleEvent;
import com.alibaba.triver.kit.api.event.ThreadMode;
import com.alibaba.triver.kit.api.event.TriverEventCenter;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.open.preload.DataPreloadJob;
import com.alibaba.triver.open.prefetch.HttpRequestCache;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

/** The container kit's services: data prefetch, the gateway response cache, config switches, monitoring and trace log. */
@RunWith(RobolectricTestRunner.class)
public class KitServicesTest {

    private static final String APP_ID = "3000000012345678";
    private static final String MINI_APP = "https://m.duanqu.com/?_ariver_appid=" + APP_ID + "&page=pages%2Findex%2Findex";

    @Before
    public void startServer() throws Exception {
        TradeTestSupport.start();
    }

    @After
    public void stopServer() {
        TradeTestSupport.stop();
    }

    /** The trade SDK's init with the given mini-program config (its misc.miniConf), then the container's init. */
    private static void init(JSONObject miniConf) throws Exception {
        JSONObject config = TradeTestSupport.config();
        // The miniConf is stored under misc as a JSON string, not as a nested object.
        config.put("misc", Collections.singletonMap("miniConf", miniConf.toJSONString()));
        TradeTestSupport.init(config);
        // After the trade SDK's init, the container's init must report status 2.
        assertEquals(2, AlibcTRiver.getInstance().init().status);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read returns 0 or -1, then decodes the collected bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void theAppsPrefetchConfigFillsTheGatewayAndHttpCachesBeforeThePageAsks() throws Exception {
        // One gateway item and one HTTP item; the HTTP item is a GET with a timeout of 5000.
        String prefetch = "[{\"type\":\"mtop\",\"params\":{\"api\":\"mtop.shop.render.get\",\"version\":\"1.0\",\"apiParams\":{\"shopId\":\"9\"}}},"
                + "{\"type\":\"http\",\"params\":{\"url\":\"https://cdn.duanqu.com/feed.json\",\"requestType\":\"GET\",\"timeout\":5000}}]";
        // The prefetch list is stored per app id as a JSON string, so toJSONString quotes and
        // escapes it. The cache time goes in as the string "30".
        init(JSONObject.parseObject("{\"ariver_common_config\":{\"mtopCacheTimeBySecond\":\"30\"},"
                + "\"triver_data_prefetch_config\":{\"" + APP_ID + "\":" + JSONObject.toJSONString(prefetch) + "}}"));
        // the config switches read the trade SDK's mini-program config (the cache keeps answers this long)
        assertEquals(30, TROrangeController.getMtopCacheTimeoutBySecond());
        TradeTestSupport.bodies.put("/gw/mtop.shop.render.get/1.0/", TradeTestSupport.gatewayOk(JSONObject.parseObject("{\"shop\":\"Nine\"}")));
        TradeTestSupport.bodies.put("/feed.json", "{\"feed\":[1,2]}");
        AppModel appModel = new AppModel();
        appModel.setAppInfoModel(new AppInfoModel());
        appModel.getAppInfoModel().setAppId(APP_ID);
        // the container's start asks for the data prefetch of the app's first page
        ExtensionPoint.as(OnPreloadPoint.class).create().dataPrefetch(null, MINI_APP, 7L, appModel, new Bundle());

        // the gateway request is sent under the cache's lock: a read from now on waits for its answer
        TradeTestSupport.await(() -> TradeTestSupport.requests.stream().anyMatch(r -> r.startsWith("/gw/mtop.shop.render.get/")));
        // A lookup with the same API, version and shop params finds the prefetched answer.
        String cached = MtopRequestCache.getCachedResponse("mtop.shop.render.get", "1.0", Collections.singletonMap("shopId", "9"));
        assertTrue(cached, cached.contains("\"shop\":\"Nine\""));
        // another shop's request is not answered from the cache
        assertNull(MtopRequestCache.getCachedResponse("mtop.shop.render.get", "1.0", Collections.singletonMap("shopId", "8")));
        // A request with an extra t=1 query is still answered by the entry prefetched for the bare
        // URL.
        RVHttpRequest request = RVHttpRequest.newBuilder().url("https://cdn.duanqu.com/feed.json?t=1").build();
        TradeTestSupport.await(() -> {
            // This returns null until the prefetch has stored the response, so the await keeps
            // retrying.
            RVHttpResponse taken = HttpRequestCache.takeCachedResponse(request);
            if (taken == null) {
                return false;
            }
            try {
                assertEquals("{\"feed\":[1,2]}", read(taken.getResStream()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return true;
        });
    }

    @Test
    public void aPrefetchHttpItemIsKeptOnlyWhenAnAppDomainMatchesItsWholeHost() throws Exception {
        init(new JSONObject());
        AppModel appModel = new AppModel();
        appModel.setAppInfoModel(new AppInfoModel());
        appModel.getAppInfoModel().setAppId(APP_ID);
        // The domain is a regular expression with escaped dots, matched against the whole host.
        appModel.setPermissionModel(JSONObject.parseObject("{\"validDomain\":[\"cdn\\\\.shop\\\\.example\"]}", PermissionModel.class));
        appModel.setContainerInfo(new ContainerModel());
        java.util.Map<String, Object> data = new java.util.HashMap<>();
        data.put("appInfo", appModel);
        data.put("url", MINI_APP);
        data.put("startToken", 7L);
        // the job starts a prefetch (and answers its items) only when an item passes its checks
        for (String host : new String[]{"evil-cdn.shop.example", "cdn.shop.example.evil.example", "cdn.shop.example"}) {
            appModel.getContainerInfo().setLaunchParams(JSONObject.parseObject(
                    "{\"preloadConfig\":[{\"type\":\"http\",\"params\":{\"url\":\"https://" + host + "/feed.json\"}}]}"));
            // preLoad returns non-null only when it starts a prefetch, and the host serves as the
            // failure message.
            assertEquals(host, host.equals("cdn.shop.example"), new DataPreloadJob().preLoad(data, PreloadScheduler.PointType.DATA_PREFETCH) != null);
        }
    }

    @Test
    public void theEventCenterStartedByTheContainersInitDeliversOnTheThreadTheEventAsks() throws Exception {
        Triver.initNecessary(TradeTestSupport.app());
        java.util.List<String> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        EventListener listener = new EventListener() {
            // The listener's mode does not decide on its own: the event sent with a null mode
            // still arrives off the main thread.
            public ThreadMode getThreadMode() {
                return ThreadMode.UI_THREAD;
            }

            public boolean onEvent(com.alibaba.triver.kit.api.event.Event event) {
                // Tags each param with the thread it arrived on, by comparing the current looper
                // with the main looper.
                got.add(event.getParam() + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() ? "@ui" : "@bg"));
                return true;
            }
        };
        assertTrue(TriverEventCenter.registerEeventListener(SimpleEvent.obtain("cartChanged"), listener));
        TriverEventCenter.sendEvent(SimpleEvent.obtain("cartChanged", "1", ThreadMode.UI_THREAD));
        TriverEventCenter.sendEvent(SimpleEvent.obtain("cartChanged", "2", null));
        // An event with another name reaches no listener, so only two entries arrive.
        TriverEventCenter.sendEvent(SimpleEvent.obtain("other", "3", null));
        TradeTestSupport.await(() -> got.size() == 2);
        // The UI-thread event arrives first, on the main thread, and the event with no mode
        // arrives off it.
        assertEquals("[1@ui, 2@bg]", got.toString());
        // The center is called statically, so the test removes the listener to keep it out of
        // other tests.
        TriverEventCenter.removeEventListener("cartChanged", listener);
    }
}

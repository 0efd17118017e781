/*
 * Tests the worker of a served mini-program. One test opens a package with index.worker.js through
 * RenderJobsTest.openWithPackage, waits for the worker to be ready, and checks that the worker
 * script's URL was loaded. It then sends a storage API call through the worker's handler and waits
 * for an answer. The other test serves an app directly, with a trade config that preloads dynamic
 * plugins after app start and one plugin. It expects that plugin's worker script, under the app's
 * vhost, to be the only script loaded.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.ServedMiniApp;
import com.alibaba.triver.render.RenderJobsTest;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The worker of an opened mini-program whose package has a worker script (no JS engine: its contexts keep the scripts given them). */
@RunWith(RobolectricTestRunner.class)
public class WorkerHooksTest {
    /**
     * This is set only by the plugin test. The other test's app lives in RenderJobsTest.mini, so
     * tearDown stops both.
     */
    private ServedMiniApp served;

    @After
    public void tearDown() {
        RenderJobsTest.stopServed();
        if (served != null) {
            served.stop();
        }
    }

    @Test
    public void theContainersWorkerLoadsItsScriptFromThePackageAndItsCallsReachTheBridge() throws Exception {
        App app = RenderJobsTest.openWithPackage("", "index.html", "<html/>", "index.worker.js", "self.started = true;");
        Worker created = EngineUtils.getWorker(app.getEngineProxy());
        assertTrue(String.valueOf(created), created instanceof TriverV8Worker);
        TriverV8Worker worker = (TriverV8Worker) created;
        // The script list is read only once the worker reports it is ready.
        TradeTestSupport.await(worker::isWorkerReady);
        // The expected URL is the app's onlineHost start parameter followed by the worker script's
        // name.
        String url = app.getStartParams().getString("onlineHost") + "/index.worker.js";
        assertTrue(worker.m().getScriptNames().toString(), worker.m().getScriptNames().contains(url));

        // the worker's JS calls an API: its handler hands the call to the kernel's bridge
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        ((TRJsApiHandler) worker.i()).a("setTinyLocalStorage", JSONObject.parseObject("{\"key\":\"k\",\"data\":\"v\"}"), answers::add, "1", false);
        // The list is copy-on-write because the test polls it while the callback adds to it.
        TradeTestSupport.await(() -> !answers.isEmpty());
        assertTrue(answers.toString(), answers.get(0).getBooleanValue("success"));
    }

    @Test
    public void withPluginPreloadAfterAppStartOnTheAppsWorkerIsAskedToLoadItsPlugins() throws Exception {
        served = new ServedMiniApp("3000000018200001");
        // The config goes in before start, with miniConf as a JSON string nested inside the misc
        // object.
        served.tradeConfig.put("misc", JSONObject.parseObject("{\"miniConf\":\"{\\\"triver_common_config\\\":{\\\"preloadDynamicPluginAfterAppStart\\\":\\\"true\\\"}}\"}"));
        served.start();
        // a plugin's worker script is asked for under the container's plugin host: the app is served from that host
        served.appInfo.put("vhost", "https://hybrid.miniapp.example");
        served.appInfo.put("plugins", JSONArray.parseArray("[{\"appId\":\"5000000000000002\",\"deployVersion\":\"1.0\"}]"));
        // The plugin's worker is served under __plugins__/ followed by the plugin's appId.
        served.serve("index.html", "<html/>", "index.worker.js", "self.started = true;", "__plugins__/5000000000000002/index.worker.js", "self.plugin = true;");
        App app = ServedMiniApp.prepared(served.open(Robolectric.buildActivity(Activity.class).setup().get(), ""));
        TriverV8Worker worker = (TriverV8Worker) EngineUtils.getWorker(app.getEngineProxy());
        String plugin = "https://hybrid.miniapp.example/__plugins__/5000000000000002/index.worker.js";
        TradeTestSupport.await(() -> worker.n().getScriptNames().contains(plugin));
        // The plugin script must be the only one listed, not just one among others.
        assertEquals(Collections.singletonList(plugin), worker.n().getScriptNames());
    }
}

package com.alibaba.triver.triver_worker.v8worker.jsi;

import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.render.RenderJobsTest;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The worker of an opened mini-program whose package has a worker script (no JS engine: its contexts keep the scripts given them). */
@RunWith(RobolectricTestRunner.class)
public class WorkerHooksTest {

    @After
    public void tearDown() {
        RenderJobsTest.stopServed();
    }

    @Test
    public void theContainersWorkerLoadsItsScriptFromThePackageAndItsCallsReachTheBridge() throws Exception {
        App app = RenderJobsTest.openWithPackage("", "index.html", "<html/>", "index.worker.js", "self.started = true;");
        Worker created = EngineUtils.getWorker(app.getEngineProxy());
        assertTrue(String.valueOf(created), created instanceof TriverV8Worker);
        TriverV8Worker worker = (TriverV8Worker) created;
        TradeTestSupport.await(worker::isWorkerReady);
        String url = app.getStartParams().getString("onlineHost") + "/index.worker.js";
        assertTrue(worker.m().getScriptNames().toString(), worker.m().getScriptNames().contains(url));

        // the worker's JS calls an API: its handler hands the call to the kernel's bridge
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        ((TRJsApiHandler) worker.i()).a("setTinyLocalStorage", JSONObject.parseObject("{\"key\":\"k\",\"data\":\"v\"}"), answers::add, "1", false);
        TradeTestSupport.await(() -> !answers.isEmpty());
        assertTrue(answers.toString(), answers.get(0).getBooleanValue("success"));
    }
}

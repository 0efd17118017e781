package com.alibaba.triver.triver_worker.v8worker.jsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.render.RenderJobsTest;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The container's hooks on the kernel's JS worker (no JS engine: its contexts keep the scripts given them). */
@RunWith(RobolectricTestRunner.class)
public class WorkerHooksTest {

    @After
    public void tearDown() {
        RenderJobsTest.stopServed();
    }

    @Test
    public void theWorkerLoadsItsScriptFromThePackageAndItsCallsReachTheBridge() throws Exception {
        App app = RenderJobsTest.openWithPackage("", "index.html", "<html/>", "index.worker.js", "self.started = true;");
        String url = app.getStartParams().getString("onlineHost") + "/index.worker.js";
        TriverV8Worker worker = new TriverV8Worker(null, url, Collections.<PluginModel>emptyList(), null, null);
        // a preloaded worker without its app answers the preload APIs itself and records the others
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        TRJsApiHandler handler = (TRJsApiHandler) worker.i();
        handler.a("getTinyLocalStorage", new JSONObject(), answers::add, "1", false);
        handler.a("setTinyLocalStorage", new JSONObject(), answers::add, "2", false);
        assertEquals("", answers.get(0).getString("data"));
        assertEquals(Collections.singleton("setTinyLocalStorage"), handler.getCalledApis());

        worker.c(app);
        assertEquals(url, worker.getWorkerUrl(app));
        worker.a(url, worker.m());
        assertEquals(Collections.singletonList(url), worker.m().getScriptNames());
        answers.clear();
        handler.a("setTinyLocalStorage", JSONObject.parseObject("{\"key\":\"k\",\"data\":\"v\"}"), answers::add, "3", false);
        TradeTestSupport.await(() -> !answers.isEmpty());
        assertTrue(answers.toString(), answers.get(0).getBooleanValue("success"));
    }
}

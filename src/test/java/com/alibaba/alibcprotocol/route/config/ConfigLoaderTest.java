/*
 * Checks two things against the local server that TradeTestSupport starts before each test and
 * stops after it: that ConfigLoader takes a fetched suite config only when its sign matches its
 * content, and that NetWorkUtils.post sends form data. Responses are staged in
 * TradeTestSupport.bodies under their request path, and each request the server receives is
 * recorded in TradeTestSupport.requests.
 */
package com.alibaba.alibcprotocol.route.config;

import static org.junit.Assert.assertEquals;

import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.model.Environment;
import com.alibaba.baichuan.trade.common.network.NetWorkUtils;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** A fetched config is taken only when its sign matches its content. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    /**
     * The request path the loader fetches the suite config from; each config test stages its
     * response here.
     */
    private static final String CODES = "/5.0.1.9/android/codes.htm";

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
    }

    @After
    public void tearDown() {
        TradeTestSupport.stop();
    }

    /**
     * Runs one loadConfig and blocks until either callback fires, then returns "ok" on success or
     * the failure code as text.
     */
    private String load() throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        new ConfigLoader(TradeTestSupport.app()).loadConfig("suiteConfig", new ConfigLoader.ConfigCallback() {
            @Override
            public void onSuccess(Object object, String costTime) {
                result.set("ok");
            }

            @Override
            public void onFailure(int code, String msg, String costTime) {
                result.set(String.valueOf(code));
            }
        });
        TradeTestSupport.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aSignedConfigIsTakenAndAChangedOneRefusedWith1000() throws Exception {
        String signed = TradeTestSupport.signed(JSONObject.parseObject(
                "{\"suites\":[{\"code\":\"bc.suite.basic\",\"funcs\":[{\"code\":\"bc.template.detail\",\"baseUrl\":\"https://item.taobao.com/item.htm\"}]}]}"));
        TradeTestSupport.bodies.put(CODES, signed);
        assertEquals("ok", load());

        // Changing the content while keeping the old sign makes the loader refuse the config with
        // code 1000.
        TradeTestSupport.bodies.put(CODES, signed.replace("item.htm", "detail.htm"));
        assertEquals("1000", load());
    }

    @Test
    public void theTestEnvironmentLoadsTheSuiteConfig() throws Exception {
        TradeTestSupport.bodies.put(CODES, TradeTestSupport.signed(new JSONObject()));
        // The environment is global state, so the finally block restores it for the tests that
        // follow.
        Environment old = AlibcTradeCommon.getEnvironment();
        AlibcTradeCommon.setEnvironment(Environment.TEST);
        try {
            assertEquals("ok", load());
        } finally {
            AlibcTradeCommon.setEnvironment(old);
        }
    }

    @Test
    public void postSendsItsDataAsTheBody() throws Exception {
        TradeTestSupport.bodies.put("/p", "ok");
        assertEquals("ok", NetWorkUtils.post("https://config.example/p", Collections.singletonMap("q", "a b")));
        // The recorded request shows the path and then the form-encoded body, in which the space
        // in "a b" becomes "+".
        assertEquals("[/p q=a+b]", TradeTestSupport.requests.toString());
    }
}

/*
 * Contract between WMLBridgeManager and a JS engine: framework injection and setup, app context
 * creation and teardown, script calls with or without a byte result, and message delivery in both
 * directions. Result codes are ints, compared against RESULT_SUCCESS.
 */
package com.taobao.windmill.bridge;

import java.util.Map;

public interface WMLBridge {
    /**
     * DefaultWMLBridge treats a native result equal to this as success when informing callbacks.
     */
    int RESULT_SUCCESS = 1;
    int RESULT_FAILURE = 0;

    int injectAppFramework(long cxt, String language, String appGroup, String appId, BridgeCallback callback);

    int initAppFramework(String language, String appGroup,String appId, Map<String, Object> config, BridgeCallback callback);

    int createAppContext(String appId, String script, Map<String, Object> config, BridgeCallback callback);

    byte[] execJsOnAppWithResult(String appId, String method, Map<String, Object> data, BridgeCallback callback);

    int execJsOnApp(String appId, String tag, String method, String args, BridgeCallback callback);

    /**
     * contextType is passed through to native so it can choose how to tear down the context.
     */
    int destroyAppContext(String appId, BridgeCallback callbackInternal, int contextType);

    void postMessage(String appId, byte[] data);

    void dispatchMessage(String optType, String eventType, byte[] args, String callbackId);

    /**
     * Returns encoded result bytes, or null when there is no result to send back.
     */
    byte[] dispatchMessageSync(String optType, String eventType, byte[] args);

    boolean canRunCurrentApp(String appId);

    boolean isBridgeInit();

}

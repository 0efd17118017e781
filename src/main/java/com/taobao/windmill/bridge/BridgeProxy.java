/*
 * Lower-level set of JS engine operations. Framework setup takes WMLJSObject environment entries,
 * script calls take WMLJSObject arguments or a map, and messages travel as raw byte arrays with an
 * optional call id.
 */
package com.taobao.windmill.bridge;

import java.util.Map;

public interface BridgeProxy {

    int injectFramework(long cxt,String language, String appGroup, String appId);
    int initFramework(String language, String appGroup, String script, WMLJSObject[] envInfo);
    int createContext(String appId, String script,Map<String,Object> config);
    byte[] execJsWithResult(String appId, String method,Map<String,Object> data);
    int execJs(String appId, String method, WMLJSObject[] arguments);
    int destroyContext(String appId);
    void postMessage(String appId, byte[] data);
    void dispatchMessage(String optType, String eventType , byte[] data, String callId);
    byte[] dispatchMessageSync(String appId, String eventType, byte[] data);
}

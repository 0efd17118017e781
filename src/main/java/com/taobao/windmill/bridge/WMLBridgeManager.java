/*
 * Process-wide singleton between callers and a WMLBridge. On first use, the constructor chooses
 * the bridge (a debug server's bridge found by reflection, or a DefaultWMLBridge) and starts a
 * SafeHandlerThread. Outbound calls go straight to the bridge on the caller's thread, serialising
 * maps to JSON. Inbound dispatchMessage and postMessage are posted to that thread and delivered to
 * the MessageListener. dispatchMessageSync runs inline and wraps Map results as CALLBACK JSON. The
 * static flags are read when the instance is built, so set them before the first getInstance.
 */
package com.taobao.windmill.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Map;

public class WMLBridgeManager implements Handler.Callback {
    private static final String TAG = "WRuntime-WMLBridgeManager";
    /**
     * Passed to DefaultWMLBridge as its init flag: true skips loading WTF and JavaScriptCore.
     */
    public static boolean skipLibLoad = false;

    public static boolean debugMode = false;

    private WMLBridge bridge;
    private static WMLBridgeManager instance;
    private MessageListener messageHandler;
    /**
     * Cached after the first successful lookup and shared by all calls to initBridge.
     */
    private static Class debugServerClass;
    /**
     * Not assigned here, so the reflective call uses a null target. It succeeds only if
     * getWMLBridge is static; otherwise the exception is swallowed.
     */
    private Object debugServer;

    private  SafeHandlerThread bridgeThread;
    private  Handler handler;
    /**
     * Defaults to 0; passed to the bridge on every destroyAppContext.
     */
    private int contextType;

    /**
     * Built on the first call, which also loads native libraries and starts the bridge thread.
     */
    public static WMLBridgeManager getInstance() {
        if (instance == null) {
            synchronized (WMLBridgeManager.class) {
                if (instance == null) {
                    instance = new WMLBridgeManager();
                }
            }
        }
        return instance;
    }

    public void setContextType(int contextType) {
        this.contextType = contextType;
    }

    public void setBridge(WMLBridge bridge) {
        // Replaces the bridge for all later calls. initBridge in non-debug mode will not replace a
        // bridge that is already set.
        this.bridge = bridge;
    }

    private WMLBridgeManager() {
        initBridge(debugMode, skipLibLoad);
        bridgeThread = new SafeHandlerThread("WMLBridgeThread");
        // Async message delivery depends on this handler, so it must exist before any
        // dispatchMessage or postMessage.
        handler = bridgeThread.getHandler();

    }
    /**
     * In debug mode any reflection failure is swallowed and bridge keeps its previous value. When
     * called from the constructor, that value is null. Outside debug mode a DefaultWMLBridge is
     * created only when no bridge exists, so turning debug off keeps the current bridge.
     */
    private void initBridge(boolean debugMode, boolean skipLibLoad) {
        if (debugMode) {
            try {
                if (debugServerClass == null) {
                    debugServerClass = Class.forName("com.taobao.weex.devtools.debug.DebugServerProxy");
                }
                if (debugServerClass != null) {
                    Method sInstanceMethod = debugServerClass.getMethod("getWMLBridge");
                    if (sInstanceMethod != null) {
                        this.bridge = (WMLBridge) sInstanceMethod.invoke(debugServer);
                    }
                }
            } catch (Throwable e) {
            }
        } else if (this.bridge == null) {
            this.bridge = new DefaultWMLBridge(skipLibLoad);
        }
    }

    public void setDebugMode(boolean mode, Context context) {
        debugMode = mode;
        initBridge(mode, skipLibLoad);
    }

    /**
     * @param handler 消息回调，可以理解为注入到bridge。
     */
    public void setMessageHandler(MessageListener handler) {
        this.messageHandler = handler;
    }

    /**
     * False when no bridge has been set.
     */
    public boolean canRunApp(String appId) {
        if (bridge != null) {
            return bridge.canRunCurrentApp(appId);
        }
        return false;
    }

    public void initAppFramework(final String language, final String script,final String appGroup, final Map<String, Object> cfg, final BridgeCallback callback) {
        // Runs on the caller's thread; bridge must be non-null.
        bridge.initAppFramework(language, script, appGroup,cfg, callback);
    }

    /**
     * @param tag    运行环境标示
     * @param code   运行的js代码
     * @param config 运行需要传入的数据
     * @param callback 执行结果回调
     */
    public void createAppContext(final String tag, final String code, final Map<String, Object> config, final BridgeCallback callback) {
        bridge.createAppContext(tag, code, config, callback);
    }

    public String execJsWithResult(String method, String data, Map<String,Object> cxt) {
        final String[] result = {null};
        try {
            // No callback is passed. The bytes are decoded with the platform default charset. Null
            // is returned when there is no response or an Exception is thrown.
            byte[] response = bridge.execJsOnAppWithResult(method, data,cxt,null);
            if (response!=null) {
                result[0] = new String(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * @param tag 运行环境标示
     */
    public void destroyAppContext(String tag) {
        long a = System.currentTimeMillis();
        bridge.destroyAppContext(tag,null,contextType);
        Log.e(TAG, "destroyAppContextByInternal time:" + (System.currentTimeMillis() - a));
    }

    public void receiveMessage(String tag, String event, Map<String, Object> message) {
        // message must be non-null because toString is called on it for the log.
        Log.e(TAG, "WMLBridgeManager receiveMessage in " + message.toString());
        callJs(tag, event, "__receive_message__", message);
    }

    /**
     * Circular-reference detection is disabled so repeated objects are written in full instead of
     * as fastjson $ref markers. Serialisation failure falls back to "{}". "onmessage" makes
     * DefaultWMLBridge send the JSON as its only argument.
     */
    public void onMessage(String tag, String event, Object message) {
        String data = "{}";
        try {
            data = JSON.toJSONString(message, SerializerFeature.DisableCircularReferenceDetect);
        }catch (Exception e){}
        Log.e(TAG, "WMLBridgeManager onMessage we get : " + data);
        bridge.execJsOnApp(tag, event, "onmessage", data,null);
    }


    /**
     * Same JSON rules as onMessage. With DefaultWMLBridge, event becomes the first String argument
     * and the JSON the second.
     */
    private void callJs(String tag, String event, String function, Map<String, Object> data) {
        Log.e(TAG, "call js: [" + tag + "#" + event + "] [" + function + "] with data " + data.toString());
        String cmd = "{}";
        try {
            cmd = JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect);
        }catch (Exception e){

        }
        bridge.execJsOnApp(tag, event, function, cmd,null);
    }


    /**
     * Delivery happens later on the bridge thread. If no MessageListener is set at that moment,
     * the message is dropped without notice.
     */
    public void dispatchMessage(final String optType, final String eventType, final String data, final String callId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.invokeMethod(optType,eventType,data,callId);
                    Log.d(TAG,"dispatchMessage: [" + optType + "#" + eventType + "] params: " + data+", callback: "+ callId);
                }
            }
        });
    }



    /**
     * Runs on the caller's thread, and messageHandler must already be set. A Map result such as
     * {a=1} becomes UTF-8 JSON with action "CALLBACK" and result {"a":1}. Any other result, null
     * included, gives null.
     */
    public byte[] dispatchMessageSync(String optType, String eventType, String data) {
        Object result = messageHandler.invokeMethod(optType,eventType,data,null);
        if (result instanceof Map) {
            JSONObject resultObj = new JSONObject();
            resultObj.put("action", "CALLBACK");
            resultObj.put("result", result);
            return resultObj.toJSONString().getBytes(Charset.forName("UTF-8"));
        }
        return null;
    }


    /**
     * Queued like dispatchMessage and dropped if no listener is set when it runs.
     */
    public void postMessage(final String from, final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (messageHandler != null) {
                    messageHandler.onPostMessage(from,data);
                    Log.d(TAG,"postMessage: [" + from + "] data: " + data);
                }
            }
        });

    }

    /**
     * False when no bridge has been set.
     */
    public boolean isBridgeInit(){
        if (bridge!=null){
            return bridge.isBridgeInit();
        }
        return  false;
    }



    public void injectFramework(long cxt, final String language, final String appGroup, final String appId, BridgeCallback callback) {
        Log.e(TAG, "injectWindmillWorkerJs in");
        bridge.injectAppFramework(cxt, language, appGroup, appId, callback);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
    public void attachContext(Context context) {

    }


}

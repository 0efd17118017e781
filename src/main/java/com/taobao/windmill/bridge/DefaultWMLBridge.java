/*
 * Runs mini-app JavaScript through JNI. The constructor loads the native libraries and records
 * success in a static flag. Each outbound method times its native call, logs it, turns a native
 * result of 1 into success for an optional BridgeCallback, and returns the raw code. Inbound
 * message methods decode UTF-8 bytes and hand the text to the WMLBridgeManager singleton, which
 * delivers it to its MessageListener. reportJSException forwards errors to a registered
 * MonitorService.
 */
package com.taobao.windmill.bridge;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.taobao.windmill.ServiceManager;
import com.taobao.windmill.global.GlobalContextHolder;
import com.taobao.windmill.service.MonitorService;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultWMLBridge implements WMLBridge, Serializable {
    private static final String TAG = "WRuntime-DefaultWMLBrid";
    /**
     * Event type codes; reportJSException passes its type argument unchanged to
     * MonitorService.reportEvent.
     */
    public static final int TYPE_EXECJS_ERROR = 1;
    public static final int TYPE_NATIVE_CRASH = 2;
    /**
     * Static, so it is shared by every instance and is set only once a constructor has loaded all
     * of its libraries without error.
     */
    static boolean sInit;

    /**
     * With init true, only localjscruntime is loaded; otherwise WTF and JavaScriptCore are loaded
     * first. A load failure is caught and logged, so the constructor does not throw, but sInit is
     * then not set.
     */
    public DefaultWMLBridge(boolean init) {
        try {
            if (!init) {
                loadLocalLib("WTF");
                loadLocalLib("JavaScriptCore");
            }
            loadLocalLib("localjscruntime");
            // Reached only when every load succeeded, because loadLocalLib rethrows once its
            // fallback also fails.
            sInit = true;
        } catch (Throwable e) {
            Log.e(TAG, "DefaultWMLBridge init fail:", e);
        }
    }

    /**
     * Tries the absolute .so path from GlobalContextHolder first, then falls back to
     * System.loadLibrary by name. The fallback's error propagates to the caller.
     */
    private static void loadLocalLib(String lib) {
        try {
            Log.e(TAG, "Ready to load " + lib);
            System.load(GlobalContextHolder.getLibSoPath(lib));
        } catch (Throwable e) {
            Log.e(TAG, "Load " + lib + " exception:", e);
            try {
                System.loadLibrary(lib);
            } catch (Throwable e1) {
                throw e1;

            }
        }
    }

    @Override
    public int injectAppFramework(long contextId, String language, String script, String appId, final BridgeCallback callback) {
        long s = System.currentTimeMillis();
        // The script argument is passed to native as the framework source. A native result of 1
        // (RESULT_SUCCESS) is success.
        int res = nativeInjectAppFramework(contextId, language, script);
        Log.e(TAG, "DefaultWMLBridge:injectAppFramework time:" + (System.currentTimeMillis() - s) + " " + res);
        if (callback != null) {
            callback.onResult(res==1);
        }
        return res;
    }

    @Override
    public int initAppFramework(String language, String appGroup, String script, Map<String, Object> config, BridgeCallback callback) {
        long s = System.currentTimeMillis();
        // The config map becomes a WMLJSObject array, one entry per map entry; a null config
        // reaches native as null.
        int res = nativeInitAppFramework(language, appGroup, fromMapToWMLJSObjects(config));
        Log.e(TAG, "DefaultWMLBridge:initAppFramework time:" + (System.currentTimeMillis() - s) + " " + res);
        if (callback != null) {
            callback.onResult(res==1);
        }
        return res;
    }


    @Override
    public int createAppContext(String appId, String appVersion, Map<String, Object> config, BridgeCallback callback) {
        long s = System.currentTimeMillis();
        // Only this method calls onStart, before the native call. The result then arrives through
        // onResultWithReason with the reason "appActivated".
        if (callback != null) {
            callback.onStart();
        }
        int res = nativeCreateAppContext(appId, appVersion, config);
        Log.e(TAG, "DefaultWMLBridge:createContext time:" + (System.currentTimeMillis() - s));
        if (callback != null) {
            callback.onResultWithReason(res==1, "appActivated");
        }
        return res;
    }

    @Override
    public int execJsOnApp(String appId, String module, String js, String query, BridgeCallback callback) {
        long s = System.currentTimeMillis();

        int res;
        // "onmessage" gets a single OBJECT argument holding query. Any other function gets two
        // arguments: module as a String, then query as an OBJECT. For example, js
        // "__receive_message__" with module "m" and query "{}" sends ["m" (type 2), "{}" (type
        // 3)].
        if ("onmessage".equals(js)) {
            res = nativeExecJsOnApp(appId, js, new WMLJSObject[]{
                    new WMLJSObject(WMLJSObject.OBJECT, query)
            });
        } else {
            WMLJSObject[] args = new WMLJSObject[2];
            args[0] = new WMLJSObject(WMLJSObject.String, module);
            args[1] = new WMLJSObject(WMLJSObject.OBJECT, query);
            res = nativeExecJsOnApp(appId, js, args);
        }
        Log.e(TAG, "DefaultWMLBridge:execJsOnApp function:" + js + " time:" + (System.currentTimeMillis() - s));
        if (callback != null) {
            callback.onResult(res==1);
        }
        return res;
    }


    @Override
    public byte[] execJsOnAppWithResult(String appId, String js, Map<String, Object> data, final BridgeCallback callback) {
        // Single-slot holder; it stays null when native returns null or throws an Exception. On an
        // exception the callback is not called.
        final byte[][] result = {null};
        try {
            long s = System.currentTimeMillis();
            byte[] response = nativeExecJsOnAppWithResult(appId, js, data);
            Log.e(TAG, "DefaultWMLBridge:execJsOnAppWithResult time:" + (System.currentTimeMillis() - s));
            if (response != null) {
                result[0] = response;
            }
            if (callback != null) {
                // Success here means only that native returned a non-null byte array.
                callback.onResult(response != null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result[0];
    }

    @Override
    public int destroyAppContext(String appId, final BridgeCallback callback, int contextType) {
        long s = System.currentTimeMillis();
        // contextType comes from WMLBridgeManager.setContextType. The callback sees res==1, but
        // the method returns 0 whatever native returned.
        int res = nativeDestoryAppContext(appId, contextType);
        Log.e(TAG, "DefaultWMLBridge:destroyAppContext time:" + (System.currentTimeMillis() - s));

        if (callback != null) {
            callback.onResult(res==1);
        }
        return 0;
    }

    @Override
    public void postMessage(String appId, byte[] data) {
        // Bytes are decoded as UTF-8. The manager then posts delivery to its bridge thread.
        WMLBridgeManager.getInstance().postMessage(appId, new String(data, Charset.forName("UTF-8")));
    }

    @Override
    public void dispatchMessage(String module, String method, byte[] args, String callbackId) {
        // The arguments reach the manager in the order method, module, so method lands in its
        // optType slot and module in its eventType slot.
        WMLBridgeManager.getInstance().dispatchMessage(method, module, new String(args, Charset.forName("UTF-8")), callbackId);
    }

    @Override
    public byte[] dispatchMessageSync(String module, String method, byte[] args) {
        // Runs on the calling thread. The manager returns null unless the listener's result is a
        // Map.
        return WMLBridgeManager.getInstance().dispatchMessageSync(method, module, new String(args, Charset.forName("UTF-8")));
    }

    @Override
    public boolean canRunCurrentApp(String appId) {
        // This implementation accepts every appId.
        return true;
    }

    @Override
    public boolean isBridgeInit() {
        Log.e(TAG, "isBridgeInit : " + sInit);
        return sInit;
    }

    public static void init() {
    }

    private native int nativeInjectAppFramework(long runtime, String language, String framework);

    private native int nativeInitAppFramework(String language, String appGroup, WMLJSObject[] env);

    private native int nativeCreateAppContext(String appId, String appMain, Map<String, Object> config);

    //argument types: 1 number, 2 string, 3 json string, 4 wson
    private native int nativeExecJsOnApp(String appId, String js, WMLJSObject[] arguments);

    private native byte[] nativeExecJsOnAppWithResult(String appId, String js, Map<String, Object> arguments);

    private native int nativeDestoryAppContext(String appId, int contextType);

    public void reportJSException(int type, String instanceId, String jsfunction, String exception, String extra) {
        // exception must be non-null because its length is read. Only lengths of the exception
        // text are logged, not the text itself.
        Log.e(TAG, exception.length() + " reportJSException instanceId:" + instanceId + "func: " + jsfunction + "exception: " + exception.length());
        MonitorService monitorService = ServiceManager.getService(MonitorService.class);
        if (monitorService != null) {
            monitorService.reportEvent(type, instanceId, jsfunction, exception, extra);
        }
    }

    /**
     * Builds each WMLJSObject with its type inferred from the entry's value and its key from the
     * entry's key, so keys must be Strings. Order follows the map's iteration order, and a null
     * map gives null.
     */
    private WMLJSObject[] fromMapToWMLJSObjects(Map<String, Object> args) {
        if (args != null) {
            List<WMLJSObject> list = new ArrayList<WMLJSObject>();
            Iterator itera = args.entrySet().iterator();
            while (itera.hasNext()) {
                Map.Entry entry = (Map.Entry) itera.next();
                WMLJSObject jsobj = new WMLJSObject(entry.getValue());
                jsobj.key = (String) entry.getKey();
                list.add(jsobj);
            }

            return (WMLJSObject[]) list.toArray(new WMLJSObject[list.size()]);
        } else {
            return null;
        }
    }

    /**
     * Returns the full path of the crash dump file, including the file name.
     */
    static String getCrashFilePath() {
        Context context = GlobalContextHolder.getContext();
        // Without a context the path is the empty string. Otherwise the directory under public
        // Documents/<package>/windmill_jsc_crash is created if missing, as a side effect of asking
        // for the path.
        if (context == null) {
            return "";
        }
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + File.separator + context.getPackageName() + File.separator + "windmill_jsc_crash";
        File folder = new File(filePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        filePath = filePath + File.separator + "crash_dump.log";
        return filePath;
    }

}

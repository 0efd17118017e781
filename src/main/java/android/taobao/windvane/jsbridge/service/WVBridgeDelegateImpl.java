/*
 * Connects a web view held in mWebview to native plugins: initBridge sets up the shared WVJsBridge
 * and creates the WVPluginEntryManager, and the lifecycle, entry and activity-result methods pass
 * through to that manager once it exists. nativeCall splits an "object.method" name into a
 * WVCallMethodContext and runs it on a small shared thread pool. The callbacks on that context
 * build JavaScript calls to window.__windvane__.onSuccess or onFailure and evaluate them on the
 * main thread. onDestroy uses entryManager without a null check, so it needs initBridge to have
 * run first.
 */
package android.taobao.windvane.jsbridge.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.taobao.windvane.base.IBridgeDelegateService;
import android.taobao.windvane.d.b;
import android.taobao.windvane.jsbridge.IExtJsApiSuccessCallBack;
import android.taobao.windvane.jsbridge.IJsApiFailedCallBack;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVCallMethodContext;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.jsbridge.WVPluginEntryManager;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.util.TaoLog;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * nativeCall支持异步调用，不会阻塞UI线程
 */
public class WVBridgeDelegateImpl implements IBridgeDelegateService {
    private b mWebview;

    private WVPluginEntryManager entryManager;

    /**
     * Static, so every instance shares it: at most two nativeCall tasks run at once and the rest
     * wait in the queue.
     */
    private static final ExecutorService sExecutors = Executors.newFixedThreadPool(2);
    /**
     * The && chain makes the script do nothing when window.__windvane__ or its handler is not
     * defined on the page.
     */
    private static final String SUCCESS_CALLBACK_PREFIX = "javascript:window.__windvane__&&window.__windvane__.onSuccess&&window.__windvane__.onSuccess";
    private static final String FAILURE_CALLBACK_PREFIX = "javascript:window.__windvane__&&window.__windvane__.onFailure&&window.__windvane__.onFailure";

    @Override
    public void initBridge(Context context, b mWebview) {
        // The shared bridge is set up before the entry manager is created, and mWebview is stored
        // last.
        WVJsBridge.getInstance().init();
        entryManager = new WVPluginEntryManager(context, mWebview);
        this.mWebview = mWebview;
    }

    @Override
    public void onDestroy() {
        WVJsBridge bridge = WVJsBridge.getInstance();
        bridge.tryToRunTailBridges();
        entryManager.onDestroy();
    }

    @Override
    public void onPause() {
        if(entryManager != null) {
            entryManager.onPause();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if(entryManager != null) {
            entryManager.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void onResume() {
        if(entryManager != null) {
            entryManager.onResume();
        }
    }

    /**
     * 增加插件对象
     */
    @Override
    public void addEntry(String name, Object obj) {
        if (entryManager != null) {
            entryManager.addEntry(name, obj);
        }
    }

    @Override
    public Object getEntry(String name) {
        if (entryManager == null) {
            return null;
        }
        return entryManager.getEntry(name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(entryManager != null) {
            entryManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void fireEvent(String name, String data) {
        if (mWebview == null) {
            TaoLog.e("JsBridge", "cannot fireEvent for [webview=null]");
            return;
        }
        WVCallBackContext.fireEvent(mWebview, name, data);
    }

    @Override
    public void loadUrl(String url) {
        if (mWebview == null) {
            TaoLog.e("JsBridge", "cannot load for [webview=null]");
            return;
        }
        mWebview.loadUrl(url);
    }

    @Override
    public void hybridCall(b webview, String param) {
        if (mWebview == null) {
            TaoLog.e("JsBridge", "cannot load for [webview=null]");
            return;
        }
        WVJsBridge.getInstance().callMethod(webview, param);
    }

    @Override
    public void nativeCall(final String method, final String parameter, final String reqId, final String url) {
        final WVCallMethodContext wvCallMethodContext = new WVCallMethodContext();
        // The name is split on a literal dot: "a.b" gives two parts and goes on, while "ab" or
        // "a.b.c" do not and get the HY_NO_HANDLER error with reqId as the token.
        String[] strArr = method.split("\\.");
        if (strArr == null || strArr.length != 2) {
            WVResult result = new WVResult();
            result.setResult("HY_NO_HANDLER");
            new WVCallBackContext(mWebview, reqId, "", "", null, null).error(result);
            return;
        }

        wvCallMethodContext.objectName = strArr[0];
        wvCallMethodContext.methodName = strArr[1];
        wvCallMethodContext.webview = mWebview;
        wvCallMethodContext.token = reqId;
        wvCallMethodContext.params = parameter;
        // A null or empty parameter is sent to the plugin as the empty JSON object "{}".
        if(TextUtils.isEmpty(wvCallMethodContext.params)) {
            wvCallMethodContext.params = "{}";
        }

        // Unlike succeed, successAndKeepAlive passes a third argument of true to onSuccess.
        wvCallMethodContext.succeedCallBack = new IExtJsApiSuccessCallBack() {
            @Override
            public void successAndKeepAlive(String json) {

                if(TextUtils.isEmpty(json)) {
                    json = "{}";
                }

                final String formatData = formatJsonString(json);

                // For reqId "a'b" and json {"k":1} this builds onSuccess('a\'b','{"k":1}', true);.
                final String js = SUCCESS_CALLBACK_PREFIX + "('" + escapeJsString(reqId) + "','" + formatData + "', true);";

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebview.evaluateJavascript(js);
                    }
                });
            }

            @Override
            public void succeed(String json) {

                if(TextUtils.isEmpty(json)) {
                    json = "{}";
                }

                final String formatData = formatJsonString(json);

                final String js = getCallbackJs(true, reqId, formatData);

                // The callback may be called on a pool thread, so the script is handed to
                // runOnUiThread rather than evaluated here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebview.evaluateJavascript(js);
                    }
                });
            }
        };
        wvCallMethodContext.failedCallBack = new IJsApiFailedCallBack() {
            @Override
            public void fail(String json) {

                if(TextUtils.isEmpty(json)) {
                    json = "{}";
                }

                final String data = formatJsonString(json);

                final String js = getCallbackJs(false, reqId, data);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebview.evaluateJavascript(js);
                    }
                });
            }
        };

        // The plugin call runs on sExecutors, so nativeCall returns before the plugin runs and
        // does not block the calling thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                WVJsBridge.getInstance().callMethod(wvCallMethodContext, url);
            }
        };
        sExecutors.submit(task);
    }

    @Override
    public void setEnabled(boolean enabled) {
        WVJsBridge.getInstance().setEnabled(enabled);
    }

    /**
     * Runs the task at once when already on the main looper, and otherwise posts it to mWebview's
     * view. If mWebview is null the task is dropped, and any Throwable is printed and swallowed.
     */
    private void runOnUiThread(Runnable runnable) {
        try {
            if(Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                if(mWebview != null) {
                    mWebview.getView().post(runnable);
                }
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private String getCallbackJs(boolean success, String reqId, String data) {
        String js;
        // A null reqId comes back as null, and string concatenation then writes it as the text
        // null inside the quotes.
        String id = escapeJsString(reqId);
        if(success) {
            js = SUCCESS_CALLBACK_PREFIX + "('" + id + "','" + data + "');";
        } else {
            js = FAILURE_CALLBACK_PREFIX + "('" + id + "','" + data + "');";
        }
        return js;
    }

    /**
     * Escapes a value so it can sit inside a single-quoted JavaScript literal. Backslashes are
     * doubled first, so the backslashes added by the later replacements are not doubled again.
     * U+2028 and U+2029 are escaped because older JavaScript engines treat them as line breaks
     * inside string literals.
     */
    private String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    private String formatJsonString(String json) {
        if(json.contains("")) {
            try {
                json = json.replace("", "");
            } catch (Exception e) {
                // ignore
            }
        }
        if(json.contains("")) {
            try {
                json = json.replace("", "");
            } catch (Exception e) {
                // ignore
            }
        }

        // Backslashes are doubled before quotes are escaped. For example, {"a":"x'y"} becomes
        // {"a":"x\'y"}, and a JSON \" becomes \\" so that JavaScript turns it back into \".
        json = json.replace("\\", "\\\\");
        json = json.replace("'", "\\'");
        return json;
    }

}

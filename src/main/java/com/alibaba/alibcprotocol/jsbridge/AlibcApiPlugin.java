package com.alibaba.alibcprotocol.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.alibcprotocol.base.AlibcJsEnum;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcJsCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for WebView JS bridge plugins. The isAlive flag follows the host lifecycle: true on
 * creation and resume, false after pause or destroy.
 */
public abstract class AlibcApiPlugin {
    protected static final String CODE = "code";
    protected static final String MSG = "msg";
    protected WebView mWebView;
    public Object paramObj;
    protected boolean isAlive = true;


    /**
     * 组件初始化
     * @param context context
     * @param webView webview
     */
    public void initialize(Context context, WebView webView) {
        // Delegates with a null paramObj, which replaces any value set before.
        this.initialize(context, webView, null);
    }

    /**
     * 插件初始化
     *
     * @param context context
     * @param webView webview
     * @param paramObj 参数对象
     */
    public void initialize(Context context, WebView webView, Object paramObj) {
        this.mWebView = webView;
        this.paramObj = paramObj;
    }

    /**
     * 组件初始化
     * @param context context
     * @param obj 参数对象
     */
    public void initialize(Context context, Object obj) {
        // This overload leaves mWebView as it is and only sets paramObj.
        this.paramObj = obj;
    }

    /**
     * 执行插件事件
     */
    public abstract boolean execute(String action, String params, AlibcJsCallback callback);

    /**
     * 获取插件标识
     * @return 插件标识
     */
    public abstract String getPluginTag();

    /**
     * 生命周期
     */
    public void onResume() {
        this.isAlive = true;
    }

    public void onPause() {
        this.isAlive = false;
    }

    public void onDestroy() {
        this.isAlive = false;
    }

    /**
     * 构建结果
     * 插件同步返回时，将返回结果转化为符合WebView要求的格式
     *
     * @param callbackCode 返回码
     * @param data 返回数据
     * @return 符合协议格式的执行结果
     */
    public Map<String, Object> buildResult(AlibcJsEnum callbackCode, Map<String, Object> data) {
        // A non-null data map is modified in place, and the same instance is returned with code
        // and msg added. Existing "code" or "msg" keys are overwritten.
        Map<String, Object> result;
        if (data != null) {
            result = data;
        } else {
            // The fresh map is used only when no data is given.
            result = new HashMap<>(16);
        }
        result.put(CODE, callbackCode.getCode());
        result.put(MSG, callbackCode.getMsg());
        return result;
    }
}

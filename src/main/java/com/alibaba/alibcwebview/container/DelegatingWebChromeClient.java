/*
 * Connects page JavaScript to the SDK plugins through the prompt call, and copies each page title
 * into the title bar. onJsPrompt runs the registered auth checks, splits the API name at its last
 * dot into a plugin name and an action, and creates a new plugin for each call through
 * AlibcPluginManager. It answers the prompt through whichever callback method the plugin calls.
 * Prompts without the bridge prefix are left to the default handling.
 */
package com.alibaba.alibcwebview.container;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.alibcprotocol.jsbridge.AlibcApiPlugin;
import com.alibaba.alibcprotocol.jsbridge.AlibcPluginManager;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcJsCallback;
import com.alibaba.alibcwebview.R;
import com.alibaba.alibcwebview.jsbridge.AlibcJsBridgeService;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the page title in the title bar, and carries the JS bridge: a prompt whose default value
 * is "bc_hybrid:Plugin.action" calls that plugin action with the message as its JSON params, and
 * the prompt answers with the result JSON ({code, msg, ...}).
 */
public class DelegatingWebChromeClient extends WebChromeClient {

    private static final String BRIDGE = "bc_hybrid:";

    private final WebView webView;

    public DelegatingWebChromeClient(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (view.getContext() instanceof Activity) {
            // The title bar is found only when the hosting activity's layout has it; otherwise the
            // title is dropped.
            TextView titleView = ((Activity) view.getContext()).findViewById(R.id.com_taobao_nb_sdk_web_view_title_bar_title);
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        if (defaultValue == null || !defaultValue.startsWith(BRIDGE)) {
            return false;
        }
        // Any failing check stops the call with code 1 before a plugin is created.
        for (AlibcJsBridgeService.AlibcJSAPIAuthCheck check : AlibcJsBridgeService.getAuthChecks()) {
            if (!check.check()) {
                result.confirm(answer(1, "no permission"));
                return true;
            }
        }
        String api = defaultValue.substring(BRIDGE.length());
        // Splitting at the last dot lets the plugin name contain dots: "a.b.c" gives plugin "a.b"
        // and action "c", and "Foo" with no dot gives plugin "Foo" and an empty action.
        int dot = api.lastIndexOf('.');
        AlibcApiPlugin plugin = AlibcPluginManager.createPlugin(dot < 0 ? api : api.substring(0, dot));
        if (plugin != null) {
            plugin.initialize(view.getContext(), view);
        }
        // execute also returns false for a null plugin, so an unknown plugin and an unknown action
        // both answer with code 2; otherwise the prompt is answered only when the plugin calls one
        // of these methods.
        if (!AlibcPluginManager.execute(plugin, dot < 0 ? "" : api.substring(dot + 1), message, new AlibcJsCallback() {
            @Override
            public void success() {
                result.confirm(answer(0, "success"));
            }

            @Override
            public void success(String json) {
                // A JSON string from the plugin reaches the page unchanged.
                result.confirm(json);
            }

            @Override
            public void success(Map<String, Object> map) {
                result.confirm(JSON.toJSONString(map));
            }

            @Override
            public void fail(String error) {
                result.confirm(error);
            }

            @Override
            public void fail(Map<String, Object> map) {
                result.confirm(JSON.toJSONString(map));
            }
        })) {
            result.confirm(answer(2, "no such api: " + api));
        }
        // Returning true claims the prompt, so the WebView shows no dialog of its own.
        return true;
    }

    /**
     * Builds the bridge's answer shape; for example, answer(2, "no such api: X") gives a JSON
     * object with code 2 and that msg.
     */
    private static String answer(int code, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        return JSON.toJSONString(map);
    }
}

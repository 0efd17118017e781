package com.alibaba.triver.triver_render.render;

import com.alibaba.ariver.app.api.Page;

import java.util.Map;

/**
 * The JS bridge a render injects into its page, built from the bridge assets by RenderBridgeUtils.
 */
public class BridgeScriptBuilder {

    /** Native handles the back key when the back event is not sent to the page. */
    public static boolean isNativeBackEnabled() {
        return RenderBridgeUtils.isCloseGoBackEvent();
    }

    /** The whole bridge, for a web view that has none yet. */
    public static String buildInjectScript(Map<String, String> config, Page page, String renderId) {
        return RenderBridgeUtils.buildRenderBridgeScript(config, page, renderId);
    }

    /** Only the page's part, for a preloaded web view that already holds the bridge. */
    public static String buildPreloadScript(Map<String, String> config, Page page, String renderId) {
        // Must match the web view: the full script for a fresh view, this part only where the
        // bridge is already injected. config, page and renderId go through unchanged either way.
        return RenderBridgeUtils.buildPart2Script(config, page, renderId);
    }
}

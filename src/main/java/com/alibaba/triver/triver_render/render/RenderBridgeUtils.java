/*
 * Builds the JavaScript bridge scripts injected into rendered pages and reads one config switch.
 * Each builder reads a bundled asset, splices the startup parameters in as assignments on the
 * AlipayJSBridge object, and then fills in the view id placeholder. Only the render variant also
 * fills in a per-page bridge token taken from getBridgeToken. When the asset text is empty, it is
 * returned without any substitution.
 */
package com.alibaba.triver.triver_render.render;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Map;

public class RenderBridgeUtils {
    private static final String logTag = "WVRenderUtils";

    /**
     * The token depends only on the page's node id, so node id 7 gives "bridge_token_7". The page
     * must be non-null; buildRenderBridgeScript checks for null before calling this.
     */
    public static String getBridgeToken(Page page) {
        return "bridge_token_" + page.getNodeId();
    }

    /**
     * Produces the second part of the bridge script, where each parameter is assigned through
     * window.AlipayJSBridge. Unlike the render variant, no bridge token placeholder is filled.
     */
    public static String buildPart2Script(Map<String, String> messageParams, Page page, String APPID) {
        //start with raw data
        String scriptRawData = IOUtils.readAsset(RVProxy.get(RVEnvironmentService.class).getResources(null), "h5_bridge_part2.js");
        // A missing or empty asset is returned as read, so callers can receive an empty or null
        // script.
        if (TextUtils.isEmpty(scriptRawData)) {
            RVLogger.d(logTag, "no bridge data defined!");
        } else {
            //messageParams splicing script data
            StringBuilder messageParamsStrALL = new StringBuilder();
            String messageParamsName;
            String messageParamsValue;
            for (String key : messageParams.keySet()) {
                messageParamsName = key;
                messageParamsValue = messageParams.get(key);
                // Values are spliced in raw, so they must already be valid JavaScript. For
                // example, key "a" with value "1" appends ";window.AlipayJSBridge.a=1;".
                messageParamsStrALL.append(";window.AlipayJSBridge").append(".").append(messageParamsName).append("=").append(messageParamsValue).append(";");
            }
            //messageParams splicing complete
            if (!TextUtils.isEmpty(messageParamsStrALL.toString())) {
                // replace messageParams
                scriptRawData = scriptRawData.replace("AlipayJSBridge.startupParams='{startupParams}'", messageParamsStrALL.toString());
            } else {
                // With an empty map, the startupParams placeholder stays in the script text.
                RVLogger.d(logTag, "no params data defined!");
            }
            // common replace
            scriptRawData = scriptRawData.replace("console.log(\"begin load AlipayJSBridge\");", "console.log(\"begin load AlipayJSBridge from core raw\");")
                    .replace("'{APVIEWID}'", APPID);
        }

        return scriptRawData;

    }

    /**
     * Assigns parameters directly on AlipayJSBridge without the window prefix. A null page fills
     * the bridge token placeholder with an empty string.
     */
    public static String buildRenderBridgeScript(Map<String, String> messageParams, Page page, String APPID) {
        //start with raw data
        String scriptRawData = IOUtils.readAsset(RVProxy.get(RVEnvironmentService.class).getResources(null), "render_h5_bridge.js");
        if (TextUtils.isEmpty(scriptRawData)) {
            RVLogger.d(logTag, "no bridge data defined!");
        } else {
            //messageParams splicing script data
            StringBuilder messageParamsStrALL = new StringBuilder();
            String messageParamsName;
            String messageParamsValue;
            for (String key : messageParams.keySet()) {
                messageParamsName = key;
                messageParamsValue = messageParams.get(key);
                messageParamsStrALL.append(";AlipayJSBridge").append(".").append(messageParamsName).append("=").append(messageParamsValue).append(";");
            }
            //messageParams splicing complete
            if (!TextUtils.isEmpty(messageParamsStrALL.toString())) {
                // replace messageParams
                scriptRawData = scriptRawData.replace("AlipayJSBridge.startupParams='{startupParams}'", messageParamsStrALL.toString());
            } else {
                RVLogger.d(logTag, "no params data defined!");
            }
            // common replace
            scriptRawData = scriptRawData.replace("console.log(\"begin load AlipayJSBridge\");", "console.log(\"begin load AlipayJSBridge from core raw\");")
                    .replace("'{APVIEWID}'", APPID)
                    .replace("{bridge_token}", page != null ? getBridgeToken(page) : "");
        }

        return scriptRawData;
    }


    /**
     * Reads the closeGoBackEvent flag from the config service, defaulting to false.
     */
    public static boolean isCloseGoBackEvent() {
        //close the back key callback
        boolean closeGoBackEvent = false;
        try {
            //check in the config center
            closeGoBackEvent = RVProxy.get(RVConfigService.class).getConfigBoolean("closeGoBackEvent", false);
        } catch (Exception exception) {
            // Any exception from the config lookup is logged, and the method returns false.
            RVLogger.e(logTag, "closeGoBackEvent error", exception);
        }

        return closeGoBackEvent;
    }
}

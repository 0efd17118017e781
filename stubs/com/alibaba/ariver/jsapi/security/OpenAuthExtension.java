// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the open-auth flow (the
// user grants an ISV app the scopes it asks for, confirmed by the auth server). The server can't be
// had, so no grant is ever given: every request is refused.
package com.alibaba.ariver.jsapi.security;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class OpenAuthExtension {

    public void auth(String platform, JSONArray scopeNicks, JSONObject extInfo, String appId, String isvAppId,
                     boolean isFromAuthorize, Map<String, String> params, App app, Page page, BridgeCallback callback,
                     Object listener) {
        RVLogger.w("AriverPermission:OpenAuthExtension", "auth of " + scopeNicks + " for " + isvAppId + " refused: no auth server");
        if (callback != null) {
            callback.sendBridgeResponse(BridgeResponse.FORBIDDEN_ERROR);
        }
    }
}

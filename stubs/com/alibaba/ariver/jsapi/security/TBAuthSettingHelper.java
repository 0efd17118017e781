// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the user's authorization settings for an app, as the authentication proxy keeps them.
package com.alibaba.ariver.jsapi.security;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.permission.openauth.model.request.JsApiInvokeRequestModel;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.util.HashMap;
import java.util.Map;

public final class TBAuthSettingHelper {
    private TBAuthSettingHelper() {
    }

    /** The scopes the user decided for the requested app (for a plugin, the same app's), keyed as stored. */
    public static Map<String, Boolean> getAuthSetting(App app, JsApiInvokeRequestModel request, String pluginId) {
        Map<String, Boolean> permissions = RVProxy.get(AuthenticationProxy.class).getAllPermissions(
                RVProxy.get(RVAccountService.class).getUserId(app), request.getAppId(), app.getData(AppModel.class),
                app, app.getActivePage());
        return permissions != null ? permissions : new HashMap<String, Boolean>();
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the user's authorizations of an app's scopes, and URL checks.
package com.alibaba.ariver.permission.api.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.security.ApiPermissionCheckResult;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.util.Map;

public interface AuthenticationProxy extends Proxiable {
    /** The user's decision for each of the app's scopes that has one: scope name to granted. */
    Map<String, Boolean> getAllPermissions(String userId, String appId, AppModel appModel, App app, Page page);

    /** Records the user's decision for one scope. */
    void setPermissionState(String userId, String appId, App app, String scope, Page page, boolean granted);

    ApiPermissionCheckResult interceptUrlForTiny(String url, String appId, Page page, boolean tiny);
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: decides whether a JS API call from an embedded web view is intercepted.
package com.alibaba.ariver.permission.api.proxy;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONObject;

public interface EmbedWebViewJsApiPermissionProxy extends Proxiable {
    /** True intercepts the call. */
    boolean shouldInterceptJSApiCall(String apiName, Page page, String appId, String pageId, JSONObject param);
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: gives the permission settings of the app for a URL.
package com.alibaba.ariver.permission.api.extension;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.fastjson.JSONObject;

public interface PermissionSettingPoint extends Extension {
    JSONObject getSetting(String url);
}

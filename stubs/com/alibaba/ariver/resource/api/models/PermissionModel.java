// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the permission part of an app or plugin info (a fastjson bean).
package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PermissionModel implements Serializable {
    private JSONObject nativeApiScopeConfig;
    private JSONArray validDomains;
    private java.util.Set<String> jsapiList;

    public JSONObject getNativeApiScopeConfig() { return nativeApiScopeConfig; }
    public void setNativeApiScopeConfig(JSONObject nativeApiScopeConfig) { this.nativeApiScopeConfig = nativeApiScopeConfig; }

    /** The domains the app may request; "validDomain" as in a plugin's permission JSON. */
    @JSONField(name = "validDomain")
    public JSONArray getValidDomains() { return validDomains; }
    @JSONField(name = "validDomain")
    public void setValidDomains(JSONArray validDomains) { this.validDomains = validDomains; }

    /** The JS APIs the app may call. */
    public java.util.Set<String> getJsapiList() { return jsapiList; }
    public void setJsapiList(java.util.Set<String> jsapiList) { this.jsapiList = jsapiList; }

    /** Reads a plugin's raw permission JSON; null for null. */
    public static PermissionModel generateFromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        return json.toJavaObject(PermissionModel.class);
    }
}

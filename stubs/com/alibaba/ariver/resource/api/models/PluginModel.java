// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a plugin's info (a fastjson bean).
package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PluginModel implements Serializable {
    private String appId;
    private String appKey;
    private String version;
    private String developerVersion;
    private String requireVersion;
    private String packageUrl;
    private String packageSize;
    private JSONObject extendInfo;
    private JSONObject permission;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    @JSONField(name = "deployVersion")
    public String getVersion() { return version; }
    @JSONField(name = "deployVersion")
    public void setVersion(String version) { this.version = version; }
    public String getDeveloperVersion() { return developerVersion; }
    public void setDeveloperVersion(String developerVersion) { this.developerVersion = developerVersion; }
    public String getRequireVersion() { return requireVersion; }
    public void setRequireVersion(String requireVersion) { this.requireVersion = requireVersion; }
    public String getPackageUrl() { return packageUrl; }
    public void setPackageUrl(String packageUrl) { this.packageUrl = packageUrl; }
    public String getPackageSize() { return packageSize; }
    public void setPackageSize(String packageSize) { this.packageSize = packageSize; }
    public JSONObject getExtendInfo() { return extendInfo; }
    public void setExtendInfo(JSONObject extendInfo) { this.extendInfo = extendInfo; }
    public JSONObject getPermission() { return permission; }
    public void setPermission(JSONObject permission) { this.permission = permission; }
}

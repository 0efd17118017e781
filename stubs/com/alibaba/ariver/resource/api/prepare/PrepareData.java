// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what a failed launch prepare reports about the app.
package com.alibaba.ariver.resource.api.prepare;

public class PrepareData {
    private String appId;
    private String version;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a JS-API invoke request to the auth gateway.
package com.alibaba.ariver.permission.openauth.model.request;

import java.io.Serializable;

public class JsApiInvokeRequestModel implements Serializable {
    private String appId;
    private String method;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
}

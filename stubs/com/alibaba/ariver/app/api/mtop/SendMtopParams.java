// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the parameters of a gateway (mtop) request.
package com.alibaba.ariver.app.api.mtop;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SendMtopParams implements Serializable {
    public String api;
    public String v;
    public boolean needLogin;
    public boolean needAuth;
    public Boolean forceLogin;
    public boolean ignoreAuth;
    public String accountSite;
    public String dataType;
    public String method;
    public String mpHost;
    public String pageUrl;
    public String sessionOption;
    public long timer;
    public String ttid;
    public String userAgent;
    public int wuaFlag;

    private final String appId;
    private final transient Bundle startParams;
    private final Map<String, String> dataMap = new HashMap<>();
    private final Map<String, String> extraDataMap = new HashMap<>();
    private final Map<String, String> parameterMap = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();

    public SendMtopParams(String appId, Bundle startParams) {
        this.appId = appId;
        this.startParams = startParams;
    }

    public String getAppId() {
        return appId;
    }

    public Bundle getStartParams() {
        return startParams;
    }

    public void addData(String key, String value) {
        dataMap.put(key, value);
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }

    public Map<String, String> getExtraDataMap() {
        return extraDataMap;
    }

    public Map<String, String> getParameterMap() {
        return parameterMap;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}

/*
 * Serializable base for a request: API name, version, login flag, ignored parameters and headers,
 * with the app id and start Bundle fixed at construction.
 */
package com.alibaba.triver.kit.api.model;

import android.os.Bundle;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 请求参数
 */
public abstract class RequestParams implements Serializable {

    public String api;
    public String version;
    public boolean needLogin = false;
    public List<String> ignoreParams;


    public Map<String, String> headers;
    private Bundle startParams;
    private String appId;

    public RequestParams(String appId, Bundle startParams) {
        this.appId = appId;
        this.startParams = startParams;
    }

    public String getAppId() {
        return appId;
    }

    public Bundle getStartParams() {
        return startParams;
    }

    /**
     * Each subclass builds the request's parameter map from its own fields.
     */
    public abstract Map<String, Object> toMap();
}

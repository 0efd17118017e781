package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a suite: its code and base URL, and for a mini-program its app id, version and plugins.
 */
public class FuncDO implements Serializable {

    private String code;
    private String baseUrl;
    private String type;
    private String appType;
    private String appId;
    private String version;
    private List<PluginDO> dynamicPlugins;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<PluginDO> getDynamicPlugins() {
        return dynamicPlugins;
    }

    public void setDynamicPlugins(List<PluginDO> dynamicPlugins) {
        this.dynamicPlugins = dynamicPlugins;
    }
}

package com.alibaba.alibcprotocol.route.model;

import java.util.List;

/**
 * A page of a suite: its code and base URL, and for a mini-program its app id and version (as a
 * plugin has them) and its plugins.
 */
public class FuncDO extends PluginDO {

    /**
     * appId and version come from PluginDO and, for a mini-program page, name the app itself.
     * dynamicPlugins lists the plugins it loads.
     */
    private String code;
    private String baseUrl;
    private String type;
    private String appType;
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

    public List<PluginDO> getDynamicPlugins() {
        return dynamicPlugins;
    }

    public void setDynamicPlugins(List<PluginDO> dynamicPlugins) {
        this.dynamicPlugins = dynamicPlugins;
    }
}

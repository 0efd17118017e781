/*
 * Identifies one mini-program plugin by app id and version; FuncDO extends it, so each page also
 * carries these two fields for its own app.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;

/**
 * A mini-program plugin a page loads.
 */
public class PluginDO implements Serializable {

    private String appId;
    private String version;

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
}

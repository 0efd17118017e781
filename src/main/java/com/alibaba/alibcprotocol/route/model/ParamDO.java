/*
 * Serializable holder for where an action ends up: client type, client page, target path and a
 * force flag, used as the param of ActionDO.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;

/**
 * 最终跳转目的参数
 */
public class ParamDO implements Serializable {
    private static final long serialVersionUID = 6227617631258752248L;

    private String clientType;

    private String clientPage;

    private String targetPath;

    /**
     * A primitive, so it reads false until set and can never be null. getForce still exposes it
     * under the property name force.
     */
    private boolean force;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientPage() {
        return clientPage;
    }

    public void setClientPage(String clientPage) {
        this.clientPage = clientPage;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public boolean getForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}

/*
 * Serializable settings block of the suite config, holding log switch, log URL, log level and a
 * history limit, read and written only through accessors.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM derives one from the class shape and changing a field
 * changes it.
 */
public class SuiteMiscDO implements Serializable {
    private String logEnable;

    private String logUrl;

    private String logLevel;

    /**
     * An int, so it is 0 when the JSON has no value.
     */
    private int maxHistroy;

    public String getLogEnable() {
        return logEnable;
    }

    public void setLogEnable(String logEnable) {
        this.logEnable = logEnable;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public int getMaxHistroy() {
        return maxHistroy;
    }

    public void setMaxHistroy(int maxHistroy) {
        this.maxHistroy = maxHistroy;
    }
}

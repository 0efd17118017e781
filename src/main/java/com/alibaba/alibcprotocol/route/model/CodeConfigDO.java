/*
 * Maps one code to a URL in the base config; a Serializable bean whose getters return exactly what
 * the setters stored, and null until set.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;

/**
 * A code entry of the base config.
 */
public class CodeConfigDO implements Serializable {

    private String code;
    private String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Pairs one business code with the URL patterns that identify it. The pattern array is stored and
 * returned as the same reference, so callers can change it.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;

/**
 * URL patterns that mark a business type (detail, shop, ...).
 */
public class BizPatternDO implements Serializable {

    private String bizCode;
    private String[] pattern;

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String[] getPattern() {
        return pattern;
    }

    public void setPattern(String[] pattern) {
        this.pattern = pattern;
    }
}

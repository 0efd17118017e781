/*
 * Pairs one page type with the URL patterns that mark it, the page-type counterpart of
 * BizPatternDO; the pattern array is shared, not copied.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;

/**
 * URL patterns that mark a page type (h5, miniapp, ...).
 */
public class UrlTypeDO implements Serializable {

    private String type;
    private String[] pattern;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String[] getPattern() {
        return pattern;
    }

    public void setPattern(String[] pattern) {
        this.pattern = pattern;
    }
}

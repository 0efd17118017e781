/*
 * Groups the pages that one suite code opens: the suite's own type and base URL, plus a list of
 * FuncDO entries, each with its own code and base URL.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;
import java.util.List;

/**
 * A suite of the suite config: its code, page type, base URL and functions (pages).
 */
public class SuiteDO implements Serializable {

    private String code;
    private String type;
    private String baseUrl;
    /**
     * Null until set; the list is stored and returned as the same reference, not copied.
     */
    private List<FuncDO> funcs;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public List<FuncDO> getFuncs() {
        return funcs;
    }

    public void setFuncs(List<FuncDO> funcs) {
        this.funcs = funcs;
    }
}

/*
 * Serializable model of the "suiteConfig" response: a sign checked by ConfigLoader against the raw
 * text, a list of SuiteDO entries and a SuiteMiscDO settings block.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;
import java.util.List;

public class PageDO implements Serializable {
    private static final long serialVersionUID = -8776012536904661470L;

    private String sign;

    private List<SuiteDO> suites;

    private SuiteMiscDO misc;

    public List<SuiteDO> getSuites() {
        return suites;
    }

    public void setSuites(List<SuiteDO> suites) {
        this.suites = suites;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public SuiteMiscDO getMisc() {
        return misc;
    }

    public void setMisc(SuiteMiscDO misc) {
        this.misc = misc;
    }
}

/*
 * Serializable holder for one action: an open type string plus a ParamDO with the destination
 * parameters, read and written only through getters and setters.
 */
package com.alibaba.alibcprotocol.route.model;

import java.io.Serializable;

/**
 * 所要进行操作的说明
 */
public class ActionDO implements Serializable {
    private static final long serialVersionUID = 3096996262485786435L;
    private String openType;
    private ParamDO param;

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public ParamDO getParam() {
        return param;
    }

    public void setParam(ParamDO param) {
        this.param = param;
    }
}

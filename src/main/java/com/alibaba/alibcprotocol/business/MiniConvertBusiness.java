/*
 * Binds the shared NetworkBusiness request machinery to the mtop.taobao.bcbs.mini.convert API. The
 * constructor fills the inherited API_NAME and TIME_OUT fields before any send. Each of the four
 * sendRequest overloads passes its arguments straight to the superclass, so request building and
 * response handling happen there.
 */
package com.alibaba.alibcprotocol.business;

import com.alibaba.baichuan.trade.common.mtop.NetworkBusiness;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequest;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;

import java.util.Map;

public final class MiniConvertBusiness extends NetworkBusiness {

    /**
     * Runs before any sendRequest call, so every instance is already configured when it is first
     * used.
     */
    public MiniConvertBusiness() {
        API_NAME = "mtop.taobao.bcbs.mini.convert";
        TIME_OUT = 90000;
    }

    /**
     * Synchronous forms return a NetworkResponse, while listener forms return the superclass's
     * boolean instead.
     */
    @Override
    public final NetworkResponse sendRequest(NetworkRequest requestParams) {
        return super.sendRequest(requestParams);
    }

    @Override
    public final boolean sendRequest(NetworkRequest requestParams, NetworkRequestListener requestListener) {
        return super.sendRequest(requestParams, requestListener);
    }

    @Override
    public final boolean sendRequest(Map<String, Object> params, NetworkRequestListener requestListener) {
        return super.sendRequest(params, requestListener);
    }

    @Override
    public final NetworkResponse sendRequest(Map<String, Object> params) {
        return super.sendRequest(params);
    }

}

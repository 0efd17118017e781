/*
 * Binds the shared NetworkBusiness request machinery to the mtop.taobao.bcbs.applinks.get API. The
 * constructor sets the inherited API_NAME and TIME_OUT fields, and each sendRequest overload
 * forwards its arguments unchanged to the superclass.
 */
package com.alibaba.alibcprotocol.business;

import com.alibaba.baichuan.trade.common.mtop.NetworkBusiness;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequest;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;

import java.util.Map;

public class TBLiteJudgeBusiness extends NetworkBusiness {

    /**
     * Sets the inherited fields once per instance, so they are ready before any of the overloads
     * below run.
     */
    public TBLiteJudgeBusiness() {
        API_NAME = "mtop.taobao.bcbs.applinks.get";
        TIME_OUT = 90000;
    }

    @Override
    public NetworkResponse sendRequest(NetworkRequest requestParams) {
        return super.sendRequest(requestParams);
    }

    @Override
    public boolean sendRequest(NetworkRequest requestParams, NetworkRequestListener requestListener) {
        return super.sendRequest(requestParams, requestListener);
    }

    /**
     * Map-based forms hand a raw parameter map to the superclass instead of a prepared
     * NetworkRequest.
     */
    @Override
    public boolean sendRequest(Map<String, Object> params, NetworkRequestListener requestListener) {
        return super.sendRequest(params, requestListener);
    }

    @Override
    public NetworkResponse sendRequest(Map<String, Object> params) {
        return super.sendRequest(params);
    }

}

/*
 * Binds the shared NetworkBusiness request machinery to the
 * mtop.alimama.union.xt.biz.spread.api.entry API. The constructor sets the inherited API_NAME and
 * TIME_OUT fields, and each sendRequest overload delegates unchanged to the superclass.
 */
package com.alibaba.alibcprotocol.business;

import com.alibaba.baichuan.trade.common.mtop.NetworkBusiness;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequest;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;

import java.util.Map;

public class ParseSclickBusiness extends NetworkBusiness {

    /**
     * Configuration lives in inherited fields, so it must be in place before the first send.
     */
    public ParseSclickBusiness() {
        API_NAME = "mtop.alimama.union.xt.biz.spread.api.entry";
        TIME_OUT = 90000;
    }

    /**
     * Neither the class nor these overloads are final, so a subclass can intercept any of the four
     * entry points.
     */
    @Override
    public NetworkResponse sendRequest(NetworkRequest requestParams) {
        return super.sendRequest(requestParams);
    }

    @Override
    public boolean sendRequest(NetworkRequest requestParams, NetworkRequestListener requestListener) {
        return super.sendRequest(requestParams, requestListener);
    }

    @Override
    public boolean sendRequest(Map<String, Object> params, NetworkRequestListener requestListener) {
        return super.sendRequest(params, requestListener);
    }

    @Override
    public NetworkResponse sendRequest(Map<String, Object> params) {
        return super.sendRequest(params);
    }

}

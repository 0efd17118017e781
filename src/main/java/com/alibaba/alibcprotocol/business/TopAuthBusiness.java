/*
 * Binds the shared NetworkBusiness request machinery to the mtop.taobao.top.oauthtoken.generate
 * API. The constructor sets API_NAME and TIME_OUT, and also API_VERSION. Each sendRequest overload
 * delegates unchanged to the superclass.
 */
package com.alibaba.alibcprotocol.business;

import com.alibaba.baichuan.trade.common.mtop.NetworkBusiness;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequest;
import com.alibaba.baichuan.trade.common.mtop.NetworkRequestListener;
import com.alibaba.baichuan.trade.common.mtop.NetworkResponse;

import java.util.Map;

public class TopAuthBusiness extends NetworkBusiness {

    public TopAuthBusiness() {
        API_NAME = "mtop.taobao.top.oauthtoken.generate";
        TIME_OUT = 90000;
        // Among the request classes here, only this one sets API_VERSION, so requests ask for
        // version 2.0. The others keep whatever default the superclass holds.
        API_VERSION = "2.0";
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
     * A listener form returns only the superclass's boolean; its result reaches the caller through
     * requestListener.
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

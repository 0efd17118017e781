package com.alibaba.baichuan.trade.common.mtop;

/**
 * Exactly one of the two is called for every request sent.
 */
public interface NetworkRequestListener {
    void onSuccess(int requestType, NetworkResponse response);

    /**
     * Gateway system errors also arrive here.
     */
    void onError(int requestType, NetworkResponse response);
}

package com.alibaba.baichuan.trade.common.mtop;

import java.util.Map;

/**
 * Answer of a gateway call: the data object on success, the gateway's code and message otherwise.
 */
public class NetworkResponse {
    public boolean isSuccess;
    /**
     * Null when the gateway sent no data object, even when isSuccess is true.
     */
    public Map<String, Object> data;
    public String errorCode;
    public String errorMsg;
}

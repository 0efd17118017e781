package com.alibaba.baichuan.trade.common.mtop;

import java.util.HashMap;
import java.util.Map;

/**
 * One gateway call: API name and version, timeout and the business parameters.
 */
public class NetworkRequest {
    public String apiName;
    public String apiVersion = "1.0";
    /**
     * Zero or less keeps the gateway client's default timeouts.
     */
    public int timeOut;
    public Map<String, Object> paramMap = new HashMap<>();
}

package com.alibaba.baichuan.trade.common.network;

/**
 * Implementations decide whether to re-send the request or end the attempt by throwing
 * HttpException; retry may be called repeatedly for one request.
 */
public interface RetryPolicy {
    /**
     * 获得当前重试次数
     *
     * @return 重试次数
     */
    int getCurrentRetryCount();

    /**
     * 重新发起该请求
     *
     * @param type    重试类型
     * @param request 网络请求
     * @param e       原始异常
     */
    HttpResponse retry(String type, HttpRequest request, Exception e) throws HttpException;

}

/*
 * Counts retries for one request and re-runs it through NetWorkUtils.get until the count passes
 * maxRetries, then throws HttpException.
 */
package com.alibaba.baichuan.trade.common.network;

/**
 * 默认重试策略
 */
public class DefaultRetryPolicy implements RetryPolicy {

    /**
     * 重试次数
     */
    private int retryCount;

    private final int maxRetries;

    public DefaultRetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    @Override
    public HttpResponse retry(String type, HttpRequest request, Exception e) throws HttpException {
        // The count only grows, so with maxRetries 2 the third failed attempt throws; one instance
        // shared by several requests shares this budget.
        retryCount++;
        //重试次数没有超过预期次数，则发起重试，否则抛出异常
        if (retryCount <= maxRetries) {
            return NetWorkUtils.get(request);
        } else {
            throw new HttpException(String.format("request of type[%s] retry exception: %s", type, e.getMessage()));
        }
    }
}

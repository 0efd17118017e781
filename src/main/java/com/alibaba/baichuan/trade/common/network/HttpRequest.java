/*
 * Describes a GET request for NetWorkUtils.get: base URL, query parameters and the RetryPolicy
 * asked to resend it after timeouts, unknown hosts and other failures.
 */
package com.alibaba.baichuan.trade.common.network;

import java.util.Map;

public class HttpRequest {

    /**
     * 重试策略
     */
    private RetryPolicy retryPolicy;

    /**
     * 请求地址
     */
    private String url;

    /**
     * 请求参数
     */
    private Map<String, String> params;

    /**
     * Read by NetWorkUtils.get on 5xx responses; when false those fail at once instead of going to
     * the retry policy.
     */
    private boolean shouldRetryServerError = false;

    /**
     * Params may be null, which leaves the URL unchanged; an empty map appends a bare '?'.
     */
    public HttpRequest(RetryPolicy retryPolicy, String url, Map<String, String> params) {
        this.retryPolicy = retryPolicy;
        this.url = url;
        this.params = params;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean isShouldRetryServerError() {
        return shouldRetryServerError;
    }

    public void setShouldRetryServerError(boolean shouldRetryServerError) {
        this.shouldRetryServerError = shouldRetryServerError;
    }
}

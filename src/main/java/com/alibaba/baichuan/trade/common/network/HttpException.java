/*
 * Checked exception carrying an HTTP status code, its own message and optionally the failed
 * HttpResponse; getMessage returns the message field, not the one held by Exception.
 */
package com.alibaba.baichuan.trade.common.network;

public class HttpException extends Exception {

    /**
     * Stays 0 when built with the message-only or no-argument constructor.
     */
    private int statusCode;

    private String message;

    private HttpResponse response;

    public HttpException(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public HttpException(int statusCode, String message, HttpResponse response) {
        this.statusCode = statusCode;
        this.message = message;
        this.response = response;
    }

    public HttpException() {

    }

    public HttpException(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public HttpResponse getResponse() {
        return response;
    }
}

/*
 * Holds a status code with either a body string or an unread input stream, depending on the
 * constructor used; NetWorkUtils.get returns the stream form and leaves the stream open, and
 * streamToString reads and closes it.
 */
package com.alibaba.baichuan.trade.common.network;

import java.io.InputStream;

public class HttpResponse {

    private int statusCode;

    private InputStream inputStream;

    private String data;

    public HttpResponse(String data, int statusCode) {
        this.data = data;
        this.statusCode = statusCode;
    }

    /**
     * Leaves data null; the caller owns inputStream and must close it.
     */
    public HttpResponse(int statusCode, InputStream inputStream) {
        this.statusCode = statusCode;
        this.inputStream = inputStream;
    }

    public HttpResponse(int statusCode, InputStream inputStream, String data) {
        this(statusCode, inputStream);
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}

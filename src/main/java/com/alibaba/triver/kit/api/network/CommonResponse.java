package com.alibaba.triver.kit.api.network;

/**
 * The outcome of a request: on success the parsed data, otherwise the error code, message and
 * parsed error body.
 */
public class CommonResponse<T, E> {
    public boolean success;
    /**
     * successData is set on success; the error fields are set otherwise.
     */
    public T successData;
    public String errorCode;
    public String errorMsg;
    public E errorData;
}

/*
 * Result of a request: a success flag, the raw response bytes, and an error code and message.
 */
package com.alibaba.triver.kit.api.model;

public class ResponseDO {
    public boolean success;
    public byte[] data;
    public String errorCode;
    public String errorMsg;
}

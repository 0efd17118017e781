/*
 * Trade result callback: an int code and message on failure, a status code and response object on
 * success.
 */
package com.alibaba.alibcprotocol.callback;

public interface AlibcTradeCallback {

    void onFailure(int code, String msg);

    void onSuccess(int statusCode, Object response);
}

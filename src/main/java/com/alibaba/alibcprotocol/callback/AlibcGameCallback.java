/*
 * Reports a game outcome: no data on success, a string code and message on failure.
 */
package com.alibaba.alibcprotocol.callback;

public interface AlibcGameCallback {

    void onSuccess();

    void onFail(String code, String msg);

}

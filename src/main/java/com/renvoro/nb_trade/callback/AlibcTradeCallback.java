package com.renvoro.nb_trade.callback;

/**
 * The app's open callback: success gives only the result code (the data is dropped).
 */
public interface AlibcTradeCallback extends com.alibaba.alibcprotocol.callback.AlibcTradeCallback {

    void onSuccess(int code);

    @Override
    default void onSuccess(int statusCode, Object response) {
        onSuccess(statusCode);
    }
}

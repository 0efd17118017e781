package com.renvoro.nb_trade.callback;

/**
 * Failure codes seen here include 1500, 1700 and the biz codes 400, 500 and 800.
 */
public interface AlibcTradeInitCallback {
    // init success
    void onSuccess();
    // init fail
    void onFailure(int code,String msg);
}

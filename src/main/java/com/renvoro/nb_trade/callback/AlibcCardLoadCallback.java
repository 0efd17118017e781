/*
 * Single-method listener for a successful card load; it has no failure method.
 */
package com.renvoro.nb_trade.callback;

public interface AlibcCardLoadCallback {
    void onSuccess();
}

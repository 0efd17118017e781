/*
 * Single callback that reports whether an operation succeeded or failed.
 */
package com.alibaba.triver.app;

public interface ResultListener {
    void onResult(boolean isSuccess);
}

/*
 * Lets a bridge signal that a call started and whether it succeeded, optionally with a reason.
 */
package com.taobao.windmill.bridge;

/**
 * jsc API function return
 */
public interface BridgeCallback {
    void onStart();
    void onResult(boolean success);
    void onResultWithReason(boolean success,String reason);
}

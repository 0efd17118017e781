// Stand-in for the Shanyan one-pass login SDK's listener (com.chuanglan.shanyan_sdk.listener.ActionListener).
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void onAction(int type, int code, String message);
}

// Stand-in for the Shanyan one-pass login SDK's listener (com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener).
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void onOpenAuth(int code, String result);
}

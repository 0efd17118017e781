// Stand-in for the Shanyan one-pass login SDK's listener (com.chuanglan.shanyan_sdk.listener.InitListener).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void onInit(int code, String result);
}

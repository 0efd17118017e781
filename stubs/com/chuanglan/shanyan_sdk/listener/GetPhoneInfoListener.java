// Stand-in for the Shanyan one-pass login SDK's listener (com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void onPhoneInfo(int code, String result);
}

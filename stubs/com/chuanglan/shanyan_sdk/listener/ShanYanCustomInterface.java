// Stand-in for the Shanyan one-pass login SDK's listener (com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface).
package com.chuanglan.shanyan_sdk.listener;

public interface ShanYanCustomInterface {
    void onClick(android.content.Context context, android.view.View view);
}

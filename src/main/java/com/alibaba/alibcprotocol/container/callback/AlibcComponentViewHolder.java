/*
 * Declares what a rendered component gives its host: lifecycle calls forwarded from the host, the
 * view to mount, and a Bundle of state to keep for restoring after destruction.
 */
package com.alibaba.alibcprotocol.container.callback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public interface AlibcComponentViewHolder {
    /**
     * 告知组件当前生命周期的回调
     */
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int request, int code, Intent data);

    /**
     * 返回挂载的view, view高、宽大小要和组件设置大小一致。
     * @return 返回组件的view
     */
    View getContentView();

    /**
     * 获取组件销毁时恢复需要存储的信息
     * @return 返回存储的信息
     */
    Bundle getRestoreBundle();
}

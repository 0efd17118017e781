/*
 * Extends the render callback with a refresh hook and a Bundle supplier used to restore component
 * state.
 */
package com.alibaba.alibcprotocol.callback;

import android.os.Bundle;

import com.alibaba.alibcprotocol.container.callback.AlibcComponentRenderCallback;

public interface AlibcComponentReRenderCallback extends AlibcComponentRenderCallback {

    void onRefresh();

    Bundle getRestoreBundle();

}

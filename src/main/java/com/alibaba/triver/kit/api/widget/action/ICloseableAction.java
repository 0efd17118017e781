package com.alibaba.triver.kit.api.widget.action;

import android.view.View;

/**
 * A title bar action that closes the page or app.
 */
public interface ICloseableAction {
    /**
     * Sets what a click on the close control runs.
     */
    void setOnCloseClickListener(View.OnClickListener listener);
}

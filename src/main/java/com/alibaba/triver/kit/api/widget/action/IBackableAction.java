package com.alibaba.triver.kit.api.widget.action;

import android.view.View;

/**
 * A title bar action that goes back.
 */
public interface IBackableAction {
    /**
     * Sets what a click on the back control runs.
     */
    void setOnBackClickListener(View.OnClickListener listener);
}

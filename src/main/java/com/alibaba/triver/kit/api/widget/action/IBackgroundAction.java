package com.alibaba.triver.kit.api.widget.action;

import android.graphics.drawable.Drawable;

/**
 * A title bar action that follows the bar background.
 */
public interface IBackgroundAction {
    /**
     * The bar hands its background drawable here so the action can follow it.
     */
    void setTitleBarBgDrawable(Drawable drawable);
}

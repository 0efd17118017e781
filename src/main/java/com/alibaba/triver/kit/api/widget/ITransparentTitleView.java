package com.alibaba.triver.kit.api.widget;

/**
 * A title bar that can be transparent: the page's transparentTitle mode ("always", "auto"...).
 */
public interface ITransparentTitleView {
    /**
     * A plain string, so a new mode needs no change to this interface.
     */
    String getTransparentTitle();
}

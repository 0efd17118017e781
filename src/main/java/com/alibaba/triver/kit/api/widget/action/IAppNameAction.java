package com.alibaba.triver.kit.api.widget.action;

/**
 * A title bar action showing the app name.
 */
public interface IAppNameAction {
    void setName(String appName);

    /**
     * A long, the same type ITitleBar.getTitleColor returns.
     */
    long getTitleColor();

    void setAppNameVisible(int visibility);

    void resetWith(boolean isTransparentTitle);
}

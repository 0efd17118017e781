package com.alibaba.triver.kit.api.widget.action;

/**
 * A title bar action showing a loading indicator.
 */
public interface ILoadingAction {
    /**
     * showLoading and hideLoading switch the same indicator on and off.
     */
    void showLoading();

    void hideLoading();
}

package com.alibaba.triver.kit.api.widget;

import android.view.View;

/**
 * The page loading overlay: a view showing a progress text.
 */
public interface ILoadingView {
    /**
     * Sets the shown text; AppLoadProxyImpl passes the app name.
     */
    void update(String text);

    View getContentView();
}

package com.alibaba.triver.kit.api;

import android.os.Bundle;

import com.alibaba.triver.kit.api.model.WindowInfoModel;

/**
 * The kit's view of a page: what the title bar, actions and proxies read from it.
 */
public interface Page {
    TinyApp getApp();

    WindowInfoModel getWindowInfo();

    boolean isHomePage();

    boolean isFirstTab();

    /**
     * Start parameters of this page; TinyApp keeps its own for the app.
     */
    Bundle getStartParams();

    void scrollToTop();
}

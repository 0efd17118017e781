/*
 * Registers a page back hook whose lifecycle and back callbacks all do nothing.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.page.PageBackPoint;

public class PageBackExtension implements PageBackPoint {
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onBackPerformed(Page page) {

    }
}

package com.alibaba.triver.kit.api.point;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.triver.kit.api.TinyApp;

/**
 * Lets the host take over page pushes, mini-program jumps and tab switches. Each method returns
 * true when the extension handled (or intercepted) the navigation.
 */
public interface PushPagePoint extends Extension {
    boolean pushPage(Page page, String targetUrl);

    boolean navigateToMiniProgram(Page page, String targetUrl);

    /**
     * Tab switches get the kit's TinyApp, not a page, as their context.
     */
    boolean switchTab(TinyApp tinyApp, String targetUrl);
}

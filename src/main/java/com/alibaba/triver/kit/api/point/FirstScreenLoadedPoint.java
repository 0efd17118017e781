package com.alibaba.triver.kit.api.point;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * Told when a page and the app's first screen have loaded. onScreenPageLoaded returns true when
 * the page counts as the first screen.
 */
public interface FirstScreenLoadedPoint extends Extension {
    boolean onScreenPageLoaded(Page page);

    /**
     * Called once for the app as a whole, apart from the per-page call above.
     */
    void onScreenAppLoaded(App app);
}

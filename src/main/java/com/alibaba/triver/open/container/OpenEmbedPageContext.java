package com.alibaba.triver.open.container;

import android.app.Activity;
import android.view.ViewGroup;

import com.alibaba.ariver.app.view.EmbedPageContext;
import com.alibaba.ariver.engine.api.embedview.IEmbedViewManager;

/**
 * The context of a page rendered into a host's view; the host's render callback hears when the
 * page's first content is read.
 */
public class OpenEmbedPageContext extends EmbedPageContext {

    /**
     * Set before the callback runs, so a notice that arrives from inside the callback does not run
     * it a second time.
     */
    private final Runnable onViewReady;
    private boolean viewReady;

    public OpenEmbedPageContext(Activity activity, ViewGroup container, IEmbedViewManager embedViewManager, Runnable onViewReady) {
        super(activity, container, embedViewManager);
        // May be null; a notice then only marks the page ready.
        this.onViewReady = onViewReady;
    }

    /**
     * Runs the callback once, on the first notice.
     */
    public void notifyViewReady() {
        if (!viewReady) {
            viewReady = true;
            if (onViewReady != null) {
                onViewReady.run();
            }
        }
    }
}

package com.alibaba.triver.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root view of a page container: holds the page's refresh layout, or its render view directly when
 * pull-down refresh is downgraded.
 */
public class TriverPageRootView extends FrameLayout {

    /**
     * Only the code constructor exists, so this view cannot be inflated from XML.
     */
    public TriverPageRootView(Context context) {
        super(context);
    }
}

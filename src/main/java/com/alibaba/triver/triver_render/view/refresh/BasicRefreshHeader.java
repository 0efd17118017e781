package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;

/**
 * An empty header for pages that may be pulled down but do not refresh: the content springs back
 * on release and the page only hears the reach-distance events.
 */
public class BasicRefreshHeader extends RefreshHeader {

    public BasicRefreshHeader(Context context) {
        super(context);
    }

    @Override
    public boolean canRefresh() {
        // This header never reaches RELEASE_TO_REFRESH, so every release closes the layout.
        return false;
    }

    @Override
    protected void onStateChanged(RefreshState preState, RefreshState curState) {
    }
}

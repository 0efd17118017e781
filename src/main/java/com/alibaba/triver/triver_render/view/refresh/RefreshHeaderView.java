package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;

/**
 * The header of a web view render embedded in another page: the app header's tips and spinner.
 */
public class RefreshHeaderView extends AppRefreshHeader {

    /**
     * Same views and tips as AppRefreshHeader; nothing is overridden.
     */
    public RefreshHeaderView(Context context) {
        super(context);
    }
}

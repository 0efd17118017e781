package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;

import com.alibaba.alibctriver.R;

/**
 * The header of tool-frame apps: like the app header, with the tools' own tip while refreshing.
 */
public class ToolRefreshHeader extends AppRefreshHeader {

    public ToolRefreshHeader(Context context) {
        super(context);
    }

    @Override
    protected String getTip(RefreshState state) {
        // Only the refreshing tip differs; every other state uses the app header's tips.
        if (state == RefreshState.REFRESHING) {
            return getResources().getString(R.string.triver_tools_refresh_tip);
        }
        return super.getTip(state);
    }
}

package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;
import android.view.View;

/**
 * The header used outside the app's own group: a spinner only, shown from the first pull and
 * spinning while refreshing, without tips.
 */
public class GroupRefreshHeader extends AppRefreshHeader {

    public GroupRefreshHeader(Context context) {
        super(context);
    }

    @Override
    protected String getTip(RefreshState state) {
        // No tip in any state, so tipView is always GONE.
        return null;
    }

    @Override
    protected void onStateChanged(RefreshState preState, RefreshState curState) {
        super.onStateChanged(preState, curState);
        // Runs after super, which hides the spinner outside REFRESHING. That keeps it visible in
        // every state.
        progressBar.setVisibility(View.VISIBLE);
    }
}

package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view shown above the content while it is pulled down in a TriverSwipeRefreshLayout. The
 * layout drives it through changeToState and setProgress.
 */
public abstract class RefreshHeader extends FrameLayout {

    public enum RefreshState {
        /** Nothing pulled. */
        NONE,
        /** Pulled, but not far enough to refresh on release. */
        PULL_TO_REFRESH,
        /** Pulled far enough: releasing starts a refresh. */
        RELEASE_TO_REFRESH,
        /** Refreshing until the layout is told to stop. */
        REFRESHING
    }

    public enum RefreshHeaderStyle {
        NORMAL,
        DARK
    }

    protected RefreshState mState = RefreshState.NONE;
    protected RefreshHeaderStyle mStyle = RefreshHeaderStyle.NORMAL;

    public RefreshHeader(Context context) {
        super(context);
    }

    public RefreshState getRefreshState() {
        return mState;
    }

    public RefreshHeaderStyle getHeaderStyle() {
        return mStyle;
    }

    public void changeToState(RefreshState state) {
        // Null and repeated states are ignored, so onStateChanged sees only real transitions.
        if (state == null || state == mState) {
            return;
        }
        RefreshState preState = mState;
        mState = state;
        // mState is set first, so getRefreshState already returns the new state inside
        // onStateChanged.
        onStateChanged(preState, state);
    }

    public void setHeaderStyle(RefreshHeaderStyle style) {
        // A null style is ignored and the current one kept.
        if (style == null) {
            return;
        }
        mStyle = style;
        // Called even when the style is unchanged.
        onStyleChanged(style);
    }

    /**
     * How far the pull is towards the refresh distance, from 0 (nothing) up; 1 or more means a
     * release refreshes.
     */
    public void setProgress(float progress) {
    }

    /**
     * Whether releasing past the refresh distance starts a refresh with this header.
     */
    public boolean canRefresh() {
        return true;
    }

    protected abstract void onStateChanged(RefreshState preState, RefreshState curState);

    protected void onStyleChanged(RefreshHeaderStyle style) {
    }
}

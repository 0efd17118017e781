// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the default sizes of the container's bars, from the activity's display density.
package com.alibaba.ariver.app.ui;

import android.app.Activity;

import com.alibaba.ariver.app.api.ui.ViewSpecProvider;

public class DefaultViewSpecProvider implements ViewSpecProvider {
    private static final int TITLE_BAR_HEIGHT_DP = 48;
    private static final int TAB_BAR_HEIGHT_DP = 50;

    private final Activity mActivity;

    public DefaultViewSpecProvider(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    protected int getTitleBarHeight() {
        return dpToPx(TITLE_BAR_HEIGHT_DP);
    }

    protected int getTabBarHeight() {
        return dpToPx(TAB_BAR_HEIGHT_DP);
    }

    @Override
    public int getTabBarHeightSpec() {
        return getTabBarHeight();
    }

    private int dpToPx(int dp) {
        float density = mActivity != null ? mActivity.getResources().getDisplayMetrics().density : 1f;
        return Math.round(dp * density);
    }
}

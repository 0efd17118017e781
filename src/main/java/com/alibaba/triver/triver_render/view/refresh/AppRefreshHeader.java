/*
 * Builds a centred row of a 20dp spinner and a 13sp tip inside a 56dp-high header. Each refresh
 * state then maps to a tip and spinner visibility, and each style to a text colour. The
 * constructor applies the current style and the NONE state last, so the header already shows the
 * pull tip before any state change. Subclasses can override getTip, and a null tip hides the text
 * view.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.alibctriver.R;

/**
 * The pull-to-refresh header of an app page: a tip that follows the state ("pull", "release",
 * "refreshing") and a spinner while refreshing. The dark style uses dark text; the normal style a
 * lighter grey.
 */
public class AppRefreshHeader extends RefreshHeader {

    /**
     * Protected so subclasses can restyle the tip and spinner.
     */
    protected final TextView tipView;
    protected final ProgressBar progressBar;

    public AppRefreshHeader(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        // dp are converted with the screen density: at density 3.0 the header is 168px high and
        // the spinner 60px square.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        int spinnerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(spinnerSize, spinnerSize);
        // The gap to the tip is half the spinner, 10dp.
        spinnerParams.rightMargin = spinnerSize / 2;
        content.addView(progressBar, spinnerParams);
        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        content.addView(tipView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // Called only after both views exist, since each handler touches tipView or progressBar;
        // mStyle comes from RefreshHeader.
        onStyleChanged(mStyle);
        onStateChanged(RefreshState.NONE, RefreshState.NONE);
    }

    /**
     * The tip for a state, or null to show none.
     */
    protected String getTip(RefreshState state) {
        // Every state other than RELEASE_TO_REFRESH and REFRESHING, NONE included, gets the pull
        // tip, so this base version never returns null; only an override can hide the tip.
        switch (state) {
            case RELEASE_TO_REFRESH:
                return getResources().getString(R.string.triver_open_releaserefresh_tip);
            case REFRESHING:
                return getResources().getString(R.string.triver_open_refresh_tip);
            default:
                return getResources().getString(R.string.triver_open_pullrefresh_tip);
        }
    }

    @Override
    protected void onStateChanged(RefreshState preState, RefreshState curState) {
        String tip = getTip(curState);
        tipView.setText(tip);
        tipView.setVisibility(tip == null ? View.GONE : View.VISIBLE);
        // The spinner shows only while REFRESHING.
        progressBar.setVisibility(curState == RefreshState.REFRESHING ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStyleChanged(RefreshHeaderStyle style) {
        // DARK gives #333333; any other style gives #999999.
        tipView.setTextColor(style == RefreshHeaderStyle.DARK ? Color.parseColor("#333333") : Color.parseColor("#999999"));
    }
}

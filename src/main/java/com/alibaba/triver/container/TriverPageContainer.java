/*
 * Hosts a mini-app page's render view inside an Android view tree and controls how the page
 * responds to pulling down. attachPage reads the page's start parameters to choose one of three
 * pull modes (refresh, intercept only, or disabled), then applies background color and text style.
 * addRenderView later nests the render view in the swipe-refresh layout, which sits in the root
 * view, or places it straight in the root when pull-down refresh is downgraded. Two listeners
 * forward pull events to the active page's render as "pullIntercept" or "firePullToRefresh"
 * messages, sharing one flag so each pull sends at most one intercept. updateRefreshState re-runs
 * the mode choice when the page toggles pulling.
 */
package com.alibaba.triver.container;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.PageContainer;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.kit.api.model.FrameType;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.triver_render.view.refresh.RefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.TriverSwipeRefreshLayout;
import com.alibaba.triver.triver_render.view.refresh.BasicRefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.GroupRefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.ToolRefreshHeader;
import com.alibaba.triver.triver_render.view.refresh.AppRefreshHeader;
import com.alibaba.triver.utils.CommonUtils;
import com.alibaba.triver.view.TriverPageRootView;

import java.util.HashMap;

/**
 * Render Container
 */
public class TriverPageContainer implements PageContainer {

    private static final String TAG = "TriverPageContainer";
    private TriverPageRootView rootView;
    private Context context;
    /**
     * Wraps the render view unless pull-down refresh is downgraded; created once and reconfigured
     * in place by each mode change.
     */
    private TriverSwipeRefreshLayout refreshLayout;
    /**
     * Whether the page may be pulled down at all; false until setupRefreshLayout or
     * updateRefreshState sets it.
     */
    private boolean canPullDown;
    /**
     * Whether a pull past the refresh distance triggers a refresh; only setupRefreshLayout changes
     * it, so updateRefreshState reuses the last value.
     */
    private boolean pullRefresh;
    /**
     * Shared by both listeners so one pull sends "pullIntercept" once; onPullFinish clears it for
     * the next pull.
     */
    private boolean pullIntercepted = false;
    private App app;

    public TriverPageContainer(Context context, App app) {
        this.context = context;
        this.rootView = new TriverPageRootView(this.context);
        this.app = app;
        this.refreshLayout = new TriverSwipeRefreshLayout(context);
    }

    @Override
    public void attachPage(Page page) {
        if (page != null && page.getApp() != null) {
            // Joins the app id and the App object's hash code, e.g. id "100" with hash 42 gives
            // "session_100_42", so two App instances with one id get different session ids.
            page.getStartParams().putString("sessionId", "session_" + page.getApp().getAppId() + "_" + page.getApp().hashCode());
            page.getStartParams().putBoolean("isTinyApp", true);
        }
        // When downgraded, both pull flags keep their false defaults, so the text style call below
        // reports failure unless updateRefreshState has run.
        if (!CommonUtils.isDowngradePullDownRefresh()) {
            setupRefreshLayout(page);
        }
        // Text style comes last because setBackgroundTextStyle checks the pull flags and restyles
        // the header that setupRefreshLayout just installed.
        applyBackgroundColor(page);
        applyBackgroundTextStyle(page);
    }

    private void applyBackgroundTextStyle(Page page) {
        try {
            String backgroundTextStyle = null;
            // Only a String value works; any other type fails the cast and is logged instead of
            // applied.
            if (page.getStartParams() != null && page.getStartParams().containsKey("backgroundTextStyle")) {
                backgroundTextStyle = (String) page.getStartParams().get("backgroundTextStyle");
            }

            if (backgroundTextStyle != null) {
                setBackgroundTextStyle(backgroundTextStyle);
            }
        } catch (Exception e ) {
            RVLogger.e(TAG, e);
        }
    }

    private void applyBackgroundColor(Page page) {
        try {
            Integer backgroundColor = null;
            if (page.getStartParams() != null && page.getStartParams().containsKey("backgroundColor")) {
                // OR-ing in the alpha byte forces full opacity, e.g. 0x00336699 becomes
                // 0xFF336699; a non-Integer value throws ClassCastException, which the catch logs.
                backgroundColor = (Integer) page.getStartParams().get("backgroundColor") | 0xFF000000;
            }

            if (backgroundColor != null) {
                setPageBackgroundColor(backgroundColor);
            }
        } catch (Exception e ) {
            RVLogger.e(TAG, e);
        }
    }

    private void setupRefreshLayout(Page page) {
        // Defaults are refresh off and pulling on, so a page with neither parameter gets intercept
        // mode.
        pullRefresh = false;
        canPullDown = true;
        if (page.getStartParams() != null && page.getStartParams().get("pullRefresh") != null) {
            try {
                // String.valueOf lets both a Boolean true and the string "true" count; any other
                // value, including "TRUE", gives false.
                pullRefresh = "true".equals(String.valueOf(page.getStartParams().get("pullRefresh")));
            } catch (Exception e) {
                RVLogger.e(TAG, "setupRefreshLayout", e);
            }
        }
        if (page.getStartParams() != null && page.getStartParams().get("canPullDown") != null) {
            try {
                canPullDown = "true".equals(String.valueOf(page.getStartParams().get("canPullDown")));
            } catch (Exception e) {
                RVLogger.e(TAG, "setupRefreshLayout", e);
            }
        }
        // Refresh needs both flags; canPullDown false overrides pullRefresh true and disables
        // pulling.
        if (pullRefresh && canPullDown) {
            setupPullDownRefresh(page);
        } else if (canPullDown) {
            setupPullDownIntercept(page);
        } else {
            disableRefresh();
        }
    }

    private void setupPullDownIntercept(Page page) {
        refreshLayout.setPullDownEnabled(true);
        refreshLayout.setPullUpEnabled(false);
        refreshLayout.setSecondFloorEnabled(false);
        // The intercept listener is attached only when a positive pullInterceptDistance is given;
        // otherwise this method sets no listener.
        refreshLayout.setDistanceToRefresh(350);
        try {
            int pullIntercepDistance = 0;
            if (page.getStartParams() != null && page.getStartParams().get("pullInterceptDistance") != null) {
                pullIntercepDistance = page.getStartParams().getInt("pullInterceptDistance");
            }
            if (pullIntercepDistance > 0) {
                refreshLayout.setPullRefreshDistance(pullIntercepDistance);
                refreshLayout.setReachDistanceRefreshListener(interceptRefreshListener);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
        refreshLayout.setHeaderView(new BasicRefreshHeader(context));
    }

    private void disableRefresh() {
        refreshLayout.setPullDownEnabled(false);
        refreshLayout.setPullUpEnabled(false);
        refreshLayout.setSecondFloorEnabled(false);
        refreshLayout.setPullRefreshDistance(0);
        refreshLayout.setDistanceToRefresh(0);
        refreshLayout.setHeaderView(new BasicRefreshHeader(context));
    }

    private void setupPullDownRefresh(Page page) {
        refreshLayout.setPullDownEnabled(true);
        refreshLayout.setPullUpEnabled(false);
        refreshLayout.setSecondFloorEnabled(false);
        AppNavigator appNavigator = new AppNavigator(app);
        // Outside the "AliApp" group every app gets the group header; inside it, tool-frame apps
        // get the tool header unless their subtype is "14" or "16", which get the app header like
        // all other apps.
        if (!"AliApp".equals(RVProxy.get(IEnvProxy.class).getAppGroup())) {
            refreshLayout.setHeaderView(new GroupRefreshHeader(context));
        } else if (FrameType.isTool(appNavigator.getAppFrameType())
                && !"14".equals(appNavigator.getAppSubType())
                && !"16".equals(appNavigator.getAppSubType())) {
            refreshLayout.setHeaderView(new ToolRefreshHeader(context));
        } else {
            refreshLayout.setHeaderView(new AppRefreshHeader(context));
        }
        try {
            int pullRefreshDistance = 0;
            // Reads the same pullInterceptDistance key as intercept mode; a missing or
            // non-positive value keeps the layout's current distance.
            if (page.getStartParams() != null && page.getStartParams().get("pullInterceptDistance") != null) {
                pullRefreshDistance = page.getStartParams().getInt("pullInterceptDistance");
            }
            if (pullRefreshDistance > 0) {
                refreshLayout.setPullRefreshDistance(pullRefreshDistance);
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e);
        }
        // Unlike intercept mode, the listener is attached even when no distance was given.
        refreshLayout.setReachDistanceRefreshListener(defaultRefreshListener);
    }

    @Override
    public void addRenderView(View renderView) {
        // A View can have only one parent and addView throws if it already has one, so the render
        // view is detached first.
        if (renderView != null && renderView.getParent() != null
                && renderView.getParent() instanceof ViewGroup) {
            ((ViewGroup) renderView.getParent()).removeView(renderView);
        }

        // Render view goes inside refreshLayout, which goes inside rootView; refreshLayout is
        // detached before re-adding so repeated calls don't throw.
        if (!CommonUtils.isDowngradePullDownRefresh()) {
            refreshLayout.addView(renderView,
                new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            if (refreshLayout.getParent() != null
                    && refreshLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup)refreshLayout.getParent()).removeView(refreshLayout);
            }
            rootView.addView(refreshLayout,
                new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            );
        } else {
            if (renderView.getParent() != null
                    && renderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) renderView.getParent()).removeView(renderView);
            }
            rootView.addView(renderView,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public ViewGroup getView() {
        return rootView;
    }

    /**
     * Used in refresh mode: reaching the distance sends "pullIntercept" once per pull, and a
     * refresh sends "firePullToRefresh" to whichever page is active at that moment.
     */
    TriverSwipeRefreshLayout.ReachDistanceRefreshListener defaultRefreshListener = new TriverSwipeRefreshLayout.ReachDistanceRefreshListener() {

        @Override
        public boolean onReachDistance() {
            try {
                // Check-and-set stops repeated reach callbacks during one drag from sending more
                // messages.
                if (!pullIntercepted) {
                    pullIntercepted = true;
                    Worker worker = EngineUtils.getWorker(app.getEngineProxy());
                    EngineUtils.sendToRender(app.getActivePage().getRender(),
                            worker, "pullIntercept", null, null);
                }
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            }

            return false;
        }

        @Override
        public void onPullFinish() {
            pullIntercepted = false;
        }

        @Override
        public void onRefresh() {
            try {
                Worker worker = EngineUtils.getWorker(app.getEngineProxy());
                EngineUtils.sendToRender(app.getActivePage().getRender(),
                        worker, "firePullToRefresh", null, null);
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Same intercept behaviour as defaultRefreshListener, but onRefresh is empty, so intercept
     * mode never asks the page to reload.
     */
    TriverSwipeRefreshLayout.ReachDistanceRefreshListener interceptRefreshListener = new TriverSwipeRefreshLayout.ReachDistanceRefreshListener() {

        @Override
        public boolean onReachDistance() {
            try {
                if (!pullIntercepted) {
                    pullIntercepted = true;
                    Worker worker = EngineUtils.getWorker(app.getEngineProxy());
                    EngineUtils.sendToRender(app.getActivePage().getRender(),
                            worker, "pullIntercept", null, null);
                }
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            }

            return false;
        }

        @Override
        public void onPullFinish() {
            pullIntercepted = false;
        }

        @Override
        public void onRefresh() { }
    };

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public void startRefreshing() {
        refreshLayout.setRefreshing(true, true);
    }

    /**
     * Reapplies a mode using the stored pullRefresh flag; when disabling, a running refresh is
     * stopped before the layout is switched off.
     */
    public void updateRefreshState(boolean canPullDown, Page page) {
        if (canPullDown) {
            this.canPullDown = true;
            if (pullRefresh) {
                setupPullDownRefresh(page);
            } else {
                setupPullDownIntercept(page);
            }
        } else {
            this.canPullDown = false;
            if (pullRefresh) {
                stopRefreshing();
            }
            disableRefresh();
        }
    }

    public boolean setPageBackgroundColor(int color) {
        try {
            // Colors refreshLayout when it is in use, since it fills rootView; returns false only
            // if the view call throws.
            if (!CommonUtils.isDowngradePullDownRefresh()) {
                refreshLayout.setBackgroundColor(color);
                return true;
            } else {
                rootView.setBackgroundColor(color);
                return true;
            }
        } catch (IllegalArgumentException e) {
            RVLogger.e(TAG, e);
        } catch (NullPointerException e) {
            RVLogger.e(TAG, e);
        }

        return false;
    }

    public boolean setPageBackgroundColorFromString(String colorString) {
        try {
            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named color and
            // throws IllegalArgumentException otherwise, so a bad string returns false.
            int color = Color.parseColor(colorString);
            return setPageBackgroundColor(color);
        } catch (IllegalArgumentException e) {
            RVLogger.e(TAG, e);
        } catch (NullPointerException e) {
            RVLogger.e(TAG, e);
        }

        return false;
    }

    /**
     * Returns a map with a Boolean "success" and, on failure, an "errorMsg"; "dark" maps to DARK,
     * "light" to NORMAL, and any other value fails.
     */
    public HashMap setBackgroundTextStyle(String textStyle) {
        HashMap result = new HashMap();
        // Rejected only when both flags are false, so disabled mode with pullRefresh true still
        // restyles the header.
        if (!canPullDown && !pullRefresh) {
            result.put("errorMsg", "页面不支持pullRefresh");
            result.put("success", false);
            return result;
        }

        if (refreshLayout != null && TextUtils.equals(textStyle, "dark")) {
            refreshLayout.getRefresHeader().setHeaderStyle(RefreshHeader.RefreshHeaderStyle.DARK);
            result.put("success", true);
            return result;
        } else if (refreshLayout != null && TextUtils.equals(textStyle, "light")) {
            refreshLayout.getRefresHeader().setHeaderStyle(RefreshHeader.RefreshHeaderStyle.NORMAL);
            result.put("success", true);
            return result;
        }

        result.put("success", false);
        result.put("errorMsg", "unknown param textStyle :" + textStyle);
        return result;
    }

}

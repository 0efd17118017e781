/*
 * Tracks, per container view, the loading view, logo and error view it added, in weak-keyed maps,
 * so each later call finds what an earlier one put into that container. showAppLoading adds one
 * loading view and fills its name and logo through updateAppInfo; hideAppLoading and
 * onRenderSuccess remove them; onAppLoadError swaps in a fresh error view. The loading and error
 * views come from the registered IPageLoadProxy. The container is shown while it holds either view
 * and set GONE once both are removed.
 */
package com.alibaba.triver.kit.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.app.PageLaunchContext;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.EntryInfo;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.proxy.IAppLoadProxy;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.ILoadingView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's loading and error screens, shown in the loading container the container screen gives:
 * the page loading view (with the app's name and logo) and the page error view of
 * {@link IPageLoadProxy}.
 */
public class AppLoadProxyImpl implements IAppLoadProxy {

    /**
     * Keys are held through weak references; whether a container has a key here is exactly what
     * isShowLoading reports, and errorViews does the same for isShowError.
     */
    private final Map<View, ILoadingView> loadingViews = new WeakHashMap<>();
    private final Map<View, View> errorViews = new WeakHashMap<>();
    private final Map<View, ImageView> logos = new WeakHashMap<>();

    @Override
    public void showAppLoading(View view, TinyApp app, EntryInfo info) {
        // A container that is not a ViewGroup cannot hold the views. A second call while loading
        // is shown does nothing, so a container never gets two loading views, and that call's info
        // is not applied.
        if (!(view instanceof ViewGroup) || loadingViews.containsKey(view)) {
            return;
        }
        ILoadingView loading = RVProxy.get(IPageLoadProxy.class).getLoadingView(view.getContext(), null);
        // This must be recorded before updateAppInfo, which looks the loading view up in this map
        // and does nothing without it.
        loadingViews.put(view, loading);
        ((ViewGroup) view).addView(loading.getContentView());
        // The container may have been set GONE by an earlier hideIfEmpty.
        view.setVisibility(View.VISIBLE);
        updateAppInfo(view, info);
    }

    /** The loading shows the app's name, and its logo above it when the info gives one. */
    @Override
    public void updateAppInfo(View view, EntryInfo info) {
        ILoadingView loading = loadingViews.get(view);
        if (loading != null && info != null && !TextUtils.isEmpty(info.appName)) {
            loading.update(info.appName);
        }
        // Name and logo are checked separately, so info with only a logo still gets its logo.
        if (loading != null && info != null && !TextUtils.isEmpty(info.appLogo)) {
            ImageView logo = logos.get(view);
            // The logo view is made once per container and reused; later calls only load a new URL
            // into it. Its side is what dip2px gives for 48, and its top margin is three times
            // that side.
            if (logo == null) {
                logo = new ImageView(view.getContext());
                logos.put(view, logo);
                int size = CommonUtils.dip2px(view.getContext(), 48);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER_HORIZONTAL);
                params.topMargin = 3 * size;
                ((ViewGroup) view).addView(logo, params);
            }
            RVProxy.get(IImageProxy.class).setImageUrl(logo, info.appLogo, null);
        }
    }

    @Override
    public void hideAppLoading(View view) {
        // Removing the entry first lets hideIfEmpty see the loading as gone. A container with no
        // loading view is skipped, so a repeated hide or a later onRenderSuccess does nothing.
        ILoadingView loading = loadingViews.remove(view);
        if (loading != null) {
            ((ViewGroup) view).removeView(loading.getContentView());
            ((ViewGroup) view).removeView(logos.remove(view));
            // If an error view is still shown, the container stays visible.
            hideIfEmpty(view);
        }
    }

    @Override
    public boolean isShowLoading(View view) {
        return view != null && loadingViews.containsKey(view);
    }

    @Override
    public void onAppLoadError(View view, TinyApp app, ErrorInfo errorInfo) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        // Any earlier error view goes first, so a container holds at most one. A loading view
        // already shown stays, under the error view, which is added last.
        removeAppLoadError(view, app);
        // the error view's button acts for a page of this app
        View error = getErrorView(view.getContext(), new PageLaunchContext(null, app), errorInfo);
        errorViews.put(view, error);
        ((ViewGroup) view).addView(error, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isShowError(View view) {
        return view != null && errorViews.containsKey(view);
    }

    @Override
    public void removeAppLoadError(View view, TinyApp app) {
        View error = errorViews.remove(view);
        if (error != null) {
            ((ViewGroup) view).removeView(error);
            hideIfEmpty(view);
        }
    }

    @Override
    public View getErrorView(Context context, Page page, ErrorInfo info) {
        // Error views come from whichever IPageLoadProxy is registered.
        return RVProxy.get(IPageLoadProxy.class).getErrorView(context, page, info);
    }

    @Override
    public void onRenderSuccess(View view) {
        // Only the loading view is removed; an error view already shown stays.
        hideAppLoading(view);
    }

    /** The container stops covering the app once it shows neither loading nor error. */
    private void hideIfEmpty(View view) {
        if (!loadingViews.containsKey(view) && !errorViews.containsKey(view)) {
            view.setVisibility(View.GONE);
        }
    }
}

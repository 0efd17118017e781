package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;

/**
 * A web view that renders a mini-app page.
 */
public interface TriverRenderView extends RenderWebView {

    View getView();

    String getAppId();

    void setAppId(String appId);

    String getClientId();

    /** Sets the page's client up, then loads the url. */
    void loadPageUrl(String url);

    /** Loads the url with the client and settings as they are. */
    void loadUrlDirect(String url);

    void reloadPage();

    /**
     * The callback is told when reloadPage is about to reload.
     */
    void setLoadCallback(ReloadCallback callback);

    /**
     * Redeclared from RenderWebView with the same signatures.
     */
    void destroyWebView();

    void pauseWebView();

    void resumeWebView();

    /** The context the view was created with, unwrapped. */
    Context _getContext();

    void setOuterCtx(Context context);

    void setExtraData(Object extra);

    boolean isAttachedToParent();

    void setScrollListener(ScrollChangedCallback callback);
}

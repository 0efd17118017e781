/*
 * Hooks the mini-app and page lifecycle to drive embedded live players. On app start it registers
 * the "live-player" embed view type. On page resume and page hide it posts "showFloatingWindow"
 * and then "play" to every embed view of that page, carrying isShow false or true and the page's
 * node id. On page exit it sends a single "showFloatingWindow" with isShow false to the view
 * "mLivePlayer". On app destroy it sets isWindowShow to false in the start parameters. The
 * remaining callbacks only log or do nothing.
 */
package com.alibaba.alibctriver.live;

import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.app.api.point.page.PageEnterPoint;
import com.alibaba.ariver.app.api.point.page.PageExitPoint;
import com.alibaba.ariver.app.api.point.page.PageHidePoint;
import com.alibaba.ariver.app.api.point.page.PagePausePoint;
import com.alibaba.ariver.app.api.point.page.PageResumePoint;
import com.alibaba.ariver.app.api.point.page.PageShowPoint;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.engine.api.embedview.IEmbedViewManager;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.triver_render.render.WVEmbedViewProvider;
import com.taobao.media.TBLiveEmbedView;
import com.taobao.mediaplay.player.c_2;

import java.io.Serializable;

/**
 * TBLiveInitPoint.java Description: Live room initialization.
 */
public class TBLiveInitPoint implements AppDestroyPoint, AppPausePoint, AppStartPoint, PageEnterPoint, PageExitPoint,
        PageHidePoint, PagePausePoint, PageResumePoint, PageShowPoint, Serializable {
    public final static String TAOLIVE_SHOW_MINILIVE_ACTION = "com.taobao.taolive.miniLiveRoom.action";

    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onAppStart(App app) {
        //注册video embedview
        try {
            // Loading the player class first means that if the media library is absent, the error
            // is thrown here and caught. In that case "live-player" is never registered.
            Class.forName(c_2.class.getName());
            WVEmbedViewProvider.registerEmebedView("live-player", TBLiveEmbedView.class.getCanonicalName());
        } catch (Throwable e) {
            // Any Throwable, including linkage errors, is only logged as a warning, so app start
            // carries on.
            RVLogger.w("TBLiveInitPoint", Log.getStackTraceString(e));
        }

    }

    @Override
    public void onPageEnter(Page page) {
        RVLogger.e("onPageEnter");
    }

    @Override
    public void onPageResume(Page page) {
        // Without a page context there are no embed views to reach, so the page is skipped
        // silently.
        final PageContext pageContext = page.getPageContext();
        if(pageContext != null){
            final IEmbedViewManager embedViewManager = pageContext.getEmbedViewManager();
            // One params object is built once and shared by every task posted below. It is
            // read-only after this point.
            final JSONObject params = new JSONObject();
            params.put("isShow", false);
            params.put("pageId", page.getNodeId());
            for(final IEmbedView embedView: embedViewManager.findAllEmbedView()){
                // One main-thread task is posted per embed view. Within each task
                // "showFloatingWindow" always precedes "play".
                ExecutorUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The callback drops every response, so nothing the view answers is
                            // acted on.
                            BridgeCallback bridgeCallback = new BridgeCallback() {
                                @Override
                                public void sendBridgeResponse(BridgeResponse response) {

                                }

                                @Override
                                public void sendJSONResponse(JSONObject response) {

                                }

                                @Override
                                public void sendJSONResponse(JSONObject response, boolean keepCallback) {

                                }
                            };
                            embedView.onReceivedMessage("showFloatingWindow", params, bridgeCallback);
                            embedView.onReceivedMessage("play", params,  bridgeCallback);
                        }catch (Throwable e){
                            // Each view runs in its own task, so a failure in one view is logged
                            // without stopping the others.
                            RVLogger.e(e.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPagePause(Page page) {
        RVLogger.e("onPagePause");
    }

    @Override
    public void onPageShow(Page page, JSONObject params) {
        RVLogger.e("onPageShow");
    }

    @Override
    public void onPageHide(Page page) {
        final PageContext pageContext = page.getPageContext();
        if(pageContext != null){
            final IEmbedViewManager embedViewManager = pageContext.getEmbedViewManager();
            final JSONObject params = new JSONObject();
            // Same flow as onPageResume, except isShow is true and the views receive a null
            // callback.
            params.put("isShow", true);
            params.put("pageId", page.getNodeId());
            for(final IEmbedView embedView: embedViewManager.findAllEmbedView()){
                ExecutorUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            embedView.onReceivedMessage("showFloatingWindow", params, null);
                            embedView.onReceivedMessage("play", params,  null);
                        }catch (Throwable e){
                            RVLogger.e(e.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPageExit(Page page) {
        final PageContext pageContext = page.getPageContext();
        if(pageContext != null){
            final IEmbedViewManager embedViewManager = pageContext.getEmbedViewManager();
            final JSONObject params = new JSONObject();
            params.put("isShow", false);
            params.put("pageId", page.getNodeId());
            // This step does not loop over all views or post to the main thread. It dispatches
            // once through the manager, addressed to the view id "mLivePlayer".
            embedViewManager.dispatchSendMessage("mLivePlayer", "showFloatingWindow", params,  null);
        }
    }

    @Override
    public void onAppDestroy(App app) {
        // Both the app and its start bundle are null-checked before the flag is reset.
        if(app != null && app.getStartParams() != null) {
            app.getStartParams().putBoolean("isWindowShow", false);
        }
    }

    @Override
    public void onAppPause(App app) {

    }
}

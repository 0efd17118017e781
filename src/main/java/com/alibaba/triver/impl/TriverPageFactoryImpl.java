/*
 * Creates page nodes for an app. Auth pages get a TriverAuthPageNode, and all other URLs go to the
 * parent factory. The creation is traced. When no snapshot file exists and the app's vhost
 * qualifies, a ready render-preload result is taken from the scheduler and attached to the new
 * node, which then takes over the preloaded node id. A PAGE_ENTER event is logged on each path
 * that has an app.
 */
package com.alibaba.triver.impl;

import android.os.Bundle;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.page.PageInitPoint;
import com.alibaba.ariver.integration.proxy.impl.DefaultPageFactoryImpl;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.snapshot.ISnapshotProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.app.TriverAuthPageNode;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.point.RenderPreloadPoint;
import com.alibaba.triver.preload.render.result.WebPreloadResult;
import com.alibaba.triver.preload.render.result.ShopPreloadResult;
import com.alibaba.triver.trace.TraceLogger;
import com.alibaba.triver.utils.CommonUtils;

public class TriverPageFactoryImpl extends DefaultPageFactoryImpl{

    @Override
    public PageNode createPage(App app, String pageUrl, Bundle options, Bundle extras) {
        // Shared by every trace event below, so they all carry the requested page URL.
        JSONObject extMap = new JSONObject();
        extMap.put("pageUrl", pageUrl);
        PageNode node;
        if(TRiverUtils.isAuthPage(pageUrl)){
            node = new TriverAuthPageNode(app, pageUrl, options, extras);
        }else{
            node = super.createPage(app, pageUrl, options, extras);
        }

        if (app != null) {
            TraceLogger.eventLogWithAppId("Triver/Launch/Node", "START_PAGE_CREATE",
                    TRiverUtils.getSessionId(app), app.getAppId(), extMap);
            ISnapshotProxy snapshotProxy = RVProxy.get(ISnapshotProxy.class);
            // A snapshot on disk takes precedence. The method returns here with PAGE_ENTER logged,
            // and any preload result stays in the scheduler unconsumed.
            if (snapshotProxy!=null && snapshotProxy.isSnapshotFileExist(app)){
                TraceLogger.eventLogWithIds("Triver/Launch/Node", "PAGE_ENTER", TRiverUtils.getSessionId(app), app.getAppId(), String.valueOf(node.getPageId()), extMap);
                return node;
            }

            if (CommonUtils.isRrenderPreloadVHost(CommonUtils.getVhost(app))){
                ShopPreloadResult preloadResult;
                // Shop apps look up a ShopPreloadResult and others a WebPreloadResult. Both are
                // keyed by the app's start token.
                if (TRiverUrlUtils.isShop(app)){
                    // getAndRemove means a result is used by at most one page; later pages created
                    // with the same token find nothing and get a plain node.
                    preloadResult = PreloadScheduler.getInstance().getAndRemoveReadyResult(app.getStartToken(), ShopPreloadResult.class);
                }else{
                    preloadResult = PreloadScheduler.getInstance().getAndRemoveReadyResult(app.getStartToken(), WebPreloadResult.class);
                }
                if (preloadResult!=null){
                    if (TROrangeController.enableACLeakFix()){
                        // Behind a remote switch, cached PageInitPoint extensions for this node
                        // are dropped before the node is tied to the preloaded render.
                        ExtensionPoint.invalidateExtensionCache(node, PageInitPoint.class);
                    }
                    // reuse the node id of the preloaded render
                    node.setNodeId(preloadResult.getNodeId());
                    if (preloadResult instanceof WebPreloadResult){
                        // The result is stored under its own runtime class, so readers must look
                        // it up by WebPreloadResult or ShopPreloadResult to match.
                        node.setData(WebPreloadResult.class, (WebPreloadResult)preloadResult);
                    }else{
                        node.setData(ShopPreloadResult.class, preloadResult);
                    }
                    // Listeners on the app are told a preloaded render was attached, after the
                    // node id and data are set.
                    ExtensionPoint.as(RenderPreloadPoint.class).node(app).create().onPreloadRender(app);
                }
            }
        }

        // This is reached only on the non-snapshot path, so PAGE_ENTER is logged once per page
        // creation.
        if(app != null && node != null){
            TraceLogger.eventLogWithIds("Triver/Launch/Node", "PAGE_ENTER", TRiverUtils.getSessionId(app), app.getAppId(), String.valueOf(node.getPageId()), extMap);
        }

        return node;
    }
}

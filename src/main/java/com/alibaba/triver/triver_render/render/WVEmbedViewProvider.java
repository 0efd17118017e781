/*
 * Creates embedded native views for page components, keyed by a type string. A static registry,
 * shared by every provider instance, maps types to classes that are instantiated by reflection
 * through their no-argument constructor. createEmbedView tries, in order, the TB video SDK view
 * for video, then the registry, then a built-in canvas view chosen as FCanvas or GCanvas by the
 * Bundle given at construction. Any other type yields null.
 */
package com.alibaba.triver.triver_render.render;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.embedview.EmbedViewProvider;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.triver_render.view.canvas.tinyapp.EmbedGCanvasView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVEmbedViewProvider implements EmbedViewProvider {

    private static final String TAG = "WVEmbedViewProvider";
    private static final String VIDEO_TYPE = "video";
    /**
     * Concurrent map shared by all providers; registering a type again replaces its class.
     */
    private static Map<String, Class> embedViewClasses = new ConcurrentHashMap<>();
    /**
     * Only checked for an enableSkia key when creating canvas views; may be null.
     */
    private Bundle bundle;

    public WVEmbedViewProvider(Bundle bundle) {
        this.bundle = bundle;
    }

    public static void registerEmebedView(String type, String viewClassName) {
        // An empty type or class name is ignored, and a class that cannot be loaded is dropped
        // without logging because the exception is swallowed.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(viewClassName)) {
            return;
        }
        try {
            Class viewClass = Class.forName(viewClassName);
            if (viewClass == null) {
                RVLogger.e(TAG, "Can't find class: " + viewClassName);
                return;
            }
            embedViewClasses.put(type, viewClass);
        } catch (Exception e) {
        }
    }

    /**
     * 通过type获得一个指定的嵌入式view。
     *
     * @param type 所需要的type
     * @param node context
     * @return 嵌入式view
     */
    @Override
    public IEmbedView createEmbedView(String type, Node node) {
        try {
            if (TextUtils.isEmpty(type)) {
                return null;
            }
            // If the TB video view cannot be made, video falls through to the registry like any
            // other type.
            if (VIDEO_TYPE.equals(type)) {
                IEmbedView tbEmbedView = createTbVideoView(node);
                if (tbEmbedView != null) {
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("EmbedView", "create tbVideo view");
                    return tbEmbedView;
                }
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("EmbedView", "use TRiver video view");
            }
            RVLogger.e(TAG, "create view for type:" + type);

            // The lookup is case-sensitive and runs before the canvas fallback, so registering
            // canvas replaces the built-in view. A failure while instantiating is logged, and the
            // canvas check still runs afterwards.
            if (embedViewClasses.containsKey(type)) {
                Class viewClass = embedViewClasses.get(type);
                if (viewClass != null) {
                    return (IEmbedView) viewClass.newInstance();
                }
            }
        } catch (Throwable throwable) {
            RVLogger.e(TAG, "unexpected error", throwable);
        }

        // Matched case-insensitively, so Canvas with no registration of its own reaches this
        // branch directly.
        if ("canvas".equalsIgnoreCase(type)) {

            // Only the key's presence matters, not its value; if FCanvas cannot be created, the
            // result is null rather than a GCanvas view.
            if (bundle != null && bundle.containsKey("enableSkia")) {
                try {
                    return (IEmbedView) Class.forName("com.alibaba.triver.flutter.canvas.EmbedFCanvasView")
                        .newInstance();
                } catch (Throwable e) {
                    RVLogger.e(TAG, "create FCanvas view failed.", e);
                    return null;
                }
            }

            return new EmbedGCanvasView();
        }

        RVLogger.e(TAG, "Can't create view for type:" + type);
        return null;
    }

    /**
     * Returns null when the node has no App, when TROrangeController.useTBVideoSDK is false for
     * that app, or when the class cannot be instantiated.
     */
    private IEmbedView createTbVideoView(Node node) {
        App app = getAppFromNode(node);
        if (app == null) {
            return null;
        }

        if (TROrangeController.useTBVideoSDK(app)) {
            try {
                return (IEmbedView)Class.forName("com.taobao.avplayer.embed.TriverEmbedTBVideoView")
                    .newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * An App node is used directly and a Page node yields its owning App; any other node gives
     * null.
     */
    private static App getAppFromNode(Node node) {
        if (node instanceof App) {
            return (App)node;
        } else if (node instanceof Page) {
            return ((Page)node).getApp();
        }
        return null;
    }
}

/*
 * Bridge action that hands a list of image URLs to a preloader and replies with what was loaded.
 * preloadCanvasImage checks the urls parameter and picks one of two paths. When the app's start
 * params contain enableSkia, it calls FCanvasPreloadImageExtension by reflection. Otherwise it
 * batches the URLs for a lazily created PreloadImageWidget and replies with each image's id, size
 * and URL. The widget and session id are instance state shared by every call on this extension.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.misc.TinyImageBatchLoadParams;
import com.alibaba.mobile.tinycanvas.misc.TinyImageLoader;
import com.alibaba.mobile.tinycanvas.misc.TinyImageLoaderParams;
import com.alibaba.mobile.tinycanvas.plugin.TinyImageLoadResult;
import com.alibaba.mobile.tinycanvas.widget.PreloadImageWidget;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CanvasPreloadImageExtension implements BridgeExtension {
    /**
     * Created on the first tiny canvas preload and reused afterwards, so its loader params keep
     * the app id of that first call.
     */
    private PreloadImageWidget preloadWidget;
    /**
     * The same id that EmbedGCanvasView gives its app env and removes from TinyImageCache on
     * destroy.
     */
    private String sessionId = EmbedGCanvasView.DEFAULT_SESSION_ID;

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public void preloadCanvasImage(
            @BindingNode(App.class) App app,
            @BindingNode(Page.class) final Page page,
            @BindingParam("urls") Object urls,
            @BindingCallback final BridgeCallback callback) {
        if (urls == null) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }

        if (urls instanceof JSONArray) {
            final JSONArray urlArray = (JSONArray)urls;
            if (app != null && app.getStartParams() != null && app.getStartParams().containsKey("enableSkia")) {
                try {
                    preloadViaFlutter(app, page, urlArray, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                preloadWithTinyCanvas(app, page, urlArray, callback);
            }
        } else {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
        }
    }

    /**
     * Loads the other extension by name, makes a fresh instance and calls its preloadCanvasImage
     * with the same arguments. Any failure, such as the class being absent, is swallowed, and in
     * that case no response is sent.
     */
    private void preloadViaFlutter(App app, Page page, JSONArray urlArray, BridgeCallback callback) {
        try {
            Class<?> clazz = Class.forName("com.alibaba.triver.flutter.canvas.FCanvasPreloadImageExtension");
            Object object = clazz.newInstance();
            Method method = clazz.getDeclaredMethod("preloadCanvasImage", App.class, Page.class, Object.class, BridgeCallback.class);
            method.invoke(object, app, page, urlArray, callback);
        } catch (Exception ignored) {}
    }

    private void preloadWithTinyCanvas(App app, Page page, JSONArray urlArray, final BridgeCallback callback) {
        // The widget is created before the size check, so even an empty array builds it.
        initPreloadWidget(app);
        if (urlArray.size() <= 0) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }
        final List<String> paths = new ArrayList<String>();
        for (int i = 0; i < urlArray.size(); i++) {
            String path = urlArray.getString(i);
            // Null and empty entries are dropped, so the batch can be empty even when the array is
            // not.
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        TinyImageBatchLoadParams params = new TinyImageBatchLoadParams();
        params.paths = paths;
        params.sessionId = sessionId;
        params.extParams = new HashMap<String, Object>();
        // The page object travels to the loader in extParams under h5pageReference.
        params.extParams.put("h5pageReference", page);
        preloadWidget.doPreloadImage(params, new TinyImageLoader.ImageBatchLoadCallback() {
            @Override
            public void a(List<TinyImageLoadResult> list) {
                // A null result list sends nothing, so the bridge caller then gets no reply.
                if (list != null) {
                    sendPreloadResult(list, callback);
                }
            }
        });
    }

    /**
     * Builds {data: [{id, width, height, url}, ...]} in result order, with url taken from each
     * result's path.
     */
    private void sendPreloadResult(List<TinyImageLoadResult> result, BridgeCallback callback) {
        JSONArray images = new JSONArray();
        for (TinyImageLoadResult r : result) {
            JSONObject imageItem = new JSONObject();
            imageItem.put("id", r.id);
            imageItem.put("width", r.width);
            imageItem.put("height", r.height);
            imageItem.put("url", r.path);
            images.add(imageItem);
        }
        JSONObject response = new JSONObject();
        response.put("data", images);
        callback.sendJSONResponse(response);
    }

    private void initPreloadWidget(App app) {
        if (preloadWidget == null) {
            TinyImageLoaderParams tinyImageLoaderParams = new TinyImageLoaderParams();
            tinyImageLoaderParams.enableCache = true;
            tinyImageLoaderParams.traceDomId = "PRELOAD";
            tinyImageLoaderParams.threadHandler = null;
            tinyImageLoaderParams.traceAppId = app.getAppId();
            tinyImageLoaderParams.cube = false;

            preloadWidget = new PreloadImageWidget(tinyImageLoaderParams);
        }
    }

    @Override
    public void onInitialized() {
        // Resets to the default id each time the extension is initialized.
        sessionId = EmbedGCanvasView.DEFAULT_SESSION_ID;
    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }
}

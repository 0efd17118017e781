/*
 * Embeds a child page inside an outer mini-program page as a web view component. onCreate builds
 * the child PageNode and keeps its render; getView, onReceivedRender, getSnapshot and the layout
 * listener all use that render, so onCreate must run first. onReceivedRender loads the src URL
 * into the child render, and it can also switch the global WindVane JS bridge off for untrusted
 * URLs. onReceivedMessage wraps postMessage data and sends it down to the child render, while
 * sendEvent sends events up to the outer page's worker. Style changes can pin the child view to
 * the outer view's size, and onDestroy exits the child page, destroys the render and turns the
 * bridge back on.
 */
package com.alibaba.triver.embed.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.taobao.windvane.config.WVServerConfig;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.EmbedType;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTPageStatus;

import java.util.HashMap;
import java.util.Map;

public class WebViewEmbedView extends BaseEmbedView{
    /**
     * Type name used for registration with the embed view provider and for monitor reports; it
     * differs from getType, which returns "webview" for event prefixes.
     */
    public static final String VIEW_TYPE = "web-view";
    public static final String ACTION_POST_MESSAGE = "postMessage";
    public static final String EVENT_TO_WEB_VIEW_MESSAGE = "onToWebViewMessage";

    private static final String TAG = "EmbedWVWebView";

    private Page page;
    /**
     * The child page's render; it is assigned once in onCreate and is destroyed in onDestroy.
     */
    Render render;
    /**
     * Taken from the settings in getView; when it is non-empty, onReceivedRender refuses to load.
     */
    private String appId;
    /**
     * True only after a style sets both width and height to 100%; the layout listener checks it
     * before each resize.
     */
    private boolean fixedSize;

    @Override
    public void onCreate(Map<String, String> settings) {
        super.onCreate(settings);
        RVLogger.e(TAG, "onCreate in");
        CreateParams createParams = new CreateParams();
        createParams.startParams = mOuterPage.getRender().getStartParams();
        createParams.useForEmbed = true;
        // Tags a copy so the outer app's own start bundle is left unchanged.
        Bundle startParams = BundleUtils.clone(mOuterApp.getStartParams());
        startParams.putString("MINI-PROGRAM-WEB-VIEW-TAG", mOuterApp.getAppId());
        page = new PageNode(mOuterApp, mOuterPage.getPageURI(), startParams, BundleUtils.clone(mOuterApp.getSceneParams()), EmbedType.FULL);
        // Registers the child with the app before it is bound to the outer page's context.
        mOuterApp.pushChild(page);
        page.bindContext(mOuterPage.getPageContext());
        // Links the child page to this embed view's id through its scene params.
        page.getSceneParams().putString("ariverEmbedViewId", mViewId);
        render = page.getRender();
        mOuterPage.setExitListener(new Page.ExitListener() {
            @Override
            public void onExit() {
                RVLogger.e(TAG, "OUTER EXIT");
            }
        });
        // Exiting the child page also exits the outer page, so closing the embedded content closes
        // the page that hosts it.
        page.setExitListener(new Page.ExitListener() {
            @Override
            public void onExit() {
                RVLogger.e(TAG, "IN EXIT");
                if (mOuterPage != null) {
                    mOuterPage.exit(true);
                }
            }
        });
    }

    @Override
    public void onWebViewResume() {

    }

    @Override
    public void onWebViewPause() {

    }

    @Override
    public void onDetachedToWebView() {

    }

    @Override
    public void onAttachedToWebView() {

    }

    @Override
    public void onEmbedViewVisibilityChanged(int visibility) {

    }

    @Override
    public View getView(int width, int height, String startParams, String bizParams, Map<String, String> settings) {
        RVLogger.d(TAG, "getView, width:" + width + ", height:" + height);
        // Without an "appId" setting, appId keeps its earlier value, usually null.
        if (settings != null && settings.containsKey("appId")) {
            appId = settings.get("appId");
        }

        View view = render.getView();

        // Layout params are set only when both sizes are non-zero; otherwise the view keeps the
        // params it already has.
        if (width != 0 && height != 0) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }

        return view;
    }

    @Override
    public void onReceivedMessage(String actionType, JSONObject msgData, BridgeCallback callback) {
        RVLogger.e(TAG, "onReceivedMessage:" + (msgData != null ? msgData.toJSONString() : null));
        // Actions other than postMessage are dropped without any bridge response.
        if (!(ACTION_POST_MESSAGE.equals(actionType))) {
            RVLogger.d(TAG, "onReceivedMessage...need not process actionType=" + actionType);
            return;
        }

        if (page != null && render != null) {
            // Null data is still answered, by sending error 2 to the child render as an
            // onToWebViewMessage event.
            if (msgData == null) {
                RVLogger.d(TAG, "onReceivedMessage...actionType=" + actionType);
                JSONObject result = new JSONObject();
                result.put("error", 2);
                result.put("errorMessage", "data is null");
                EngineUtils.sendToRender(render, EVENT_TO_WEB_VIEW_MESSAGE, result, null);
                return;
            }

            //构建JSBridge协议的回调
            int callbackId = JSONUtils.getInt(msgData, "callback");
            JSONObject data = JSONUtils.getJSONObject(msgData, "res", null);
            JSONObject cb = new JSONObject();
            cb.put("callback", callbackId);
            cb.put("res", data);
            JSONObject result = new JSONObject();
            result.put("data", cb);

            //向子render发送事件
            EngineUtils.sendToRender(render, EVENT_TO_WEB_VIEW_MESSAGE, result, null);
        } else {
            RVLogger.d(TAG, "onReceivedMessage...mEmbedPage is null");
        }
    }

    @Override
    public void sendEvent(String action, JSONObject data, IEmbedCallback embedCallback) {
        // Fails fast when the outer page is not set, which happens when onCreate did not run
        // through super.onCreate.
        if (mOuterPage == null) {
            throw new IllegalStateException("You should call super.onCreate first!!!");
        }

        JSONObject res = new JSONObject();
        //如果是onToWebViewMessage，保持现状
        if (!action.equals(EVENT_TO_WEB_VIEW_MESSAGE)) {
            action = "nbcomponent." + getType() + "." + action;
        }
        if (data != null) {
            //添加组件的elementId
            data.put("element", mViewId);
            res.put("data", data);
        }
        Render parentRender = mOuterPage.getRender();
        // Routes the event to the worker that serves the outer render, and passes any reply to the
        // embed callback when one is given.
        EngineUtils.sendToRender(parentRender, parentRender.getEngine().getEngineRouter()
                .getWorkerById(EngineUtils.getWorkerId(parentRender)), action, res, new SendToRenderCallback() {
            @Override
            public void onCallBack(JSONObject jsonObject) {
                if (embedCallback != null) {
                    embedCallback.onResponse(jsonObject);
                }
            }
        });
    }

    @Override
    public void onReceivedRender(JSONObject params, BridgeCallback callback) {
        RVLogger.e(TAG, "onReceivedRender:" + params.toJSONString());
        String url = params.getString("src");
        RVLogger.d(TAG, "onReceivedRender...url=" + url);

        String args = url;
        // The marker can appear anywhere in the URL; UT page status is updated only when the app's
        // context is an Activity.
        if (!TextUtils.isEmpty(args) && args.indexOf("ignore2006=1") >= 0) {
            if (mOuterApp != null &&mOuterApp.getAppContext().getContext() instanceof Activity) {
                UTAnalytics.getInstance().getDefaultTracker().updatePageStatus(mOuterApp.getAppContext().getContext(), UTPageStatus.UT_H5_IN_WebView);
            }
        }

        // Loads only while no appId was supplied in getView; otherwise it answers error 2 and
        // loads nothing.
        if (TextUtils.isEmpty(appId)) {
            LoadParams loadParams = new LoadParams();
            loadParams.url = url;
            render.load(loadParams);

            try {
                // The monitor report sits inside a Throwable catch, so a reporting failure cannot
                // stop the bridge response below.
                TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(mOuterApp).setStartParams(mOuterApp.getStartParams()).setStatus(1d).create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverComponent(pointer, VIEW_TYPE, url);
            } catch (Throwable e) {
                RVLogger.w(TAG, e.getMessage());
            }
            // The bridge switch is a process-wide singleton, so this setting also holds for other
            // web views until a later load or onDestroy changes it.
            if (TROrangeController.enableWVJSBridgeEnable()) {
                if (!WVServerConfig.isTrustedUrl(url)) {
                    //关闭JSBridge
                    WVJsBridge.getInstance().setEnabled(false);
                } else {//重置为true
                    WVJsBridge.getInstance().setEnabled(true);
                }
            }
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(2, "EmbedID is null"));
        }
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDestroy() {
        // The child page exits before the base teardown, and then the render built in onCreate is
        // destroyed.
        if (page != null){
            page.exit(true);
        }
        super.onDestroy();
        render.destroy();
        // Turns the global bridge back on in case this view's URL had turned it off.
        if (TROrangeController.enableWVJSBridgeEnable()) {
            //恢复JSBridge
            WVJsBridge.getInstance().setEnabled(true);
        }
    }

    @Override
    public void onParamChanged(String[] attrKeys, String[] newValues) {
        try {
            super.onParamChanged(attrKeys, newValues);
            Map<String, String> params = new HashMap<>();
            // Keys and values are paired by index; a shorter newValues array throws, and the catch
            // below logs the error and skips applyStyle.
            for (int i = 0; i < attrKeys.length; i++) {
                params.put(attrKeys[i], newValues[i]);
            }
            applyStyle(params);
        } catch (Exception e) {
            RVLogger.e(TAG, "onParamChanged exception:", e);
        }
    }

    @Override
    public String getType() {
        return "webview";
    }

    @Override
    public Bitmap getSnapshot() {
        // Draws the child render's current view; a null view yields a null bitmap.
        return captureView(render.getView());
    }

    private Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        /**
         * 画布layout后才draw
         */
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        // Paints the background, or white when there is none, so transparent areas do not come out
        // empty in the snapshot.
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    private JSONObject wrapData(JSONObject data) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        JSONObject result = new JSONObject();
        data.put("data", data);
        return result;
    }

    private void applyStyle(Map<String, String> params) {
        if (params != null && canApplyStyle()) {
            String style = params.get("style");
            // An empty or missing style leaves fixedSize as it was, and the listener is then
            // re-added when it is already true.
            if (!TextUtils.isEmpty(style)) {
                String[] styles = style.split(";");
                boolean isWidthFull = false, isHeightFull = false;
                if (styles != null && styles.length > 0) {
                    // Parses "width: 100%; height:100%" into both flags true; "width:100px" or
                    // "width:100%;width:50%" leaves width false, because each later entry
                    // overwrites the flag until both flags are set.
                    for (String s : styles) {
                        if (isWidthFull && isHeightFull) {
                            break;
                        }
                        String w = s.trim();
                        if (w.startsWith("width:")) {
                            String[] sp = w.split(":");
                            if (sp != null && sp.length == 2) {
                                isWidthFull = TextUtils.equals(sp[1].trim(), "100%");
                            }
                        } else if (w.startsWith("height:")) {
                            String[] sp = w.split(":");
                            if (sp != null && sp.length == 2) {
                                isHeightFull = TextUtils.equals(sp[1].trim(), "100%");
                            }
                        }
                    }
                }
                if (isWidthFull && isHeightFull) {
                    //如果宽高充满，则做监听
                    fixedSize = true;
                } else {
                    fixedSize = false;
                }
            }
            if (fixedSize && render.getView() != null) {
                // Removing before adding keeps a single registration when styles are applied more
                // than once.
                render.getView().removeOnLayoutChangeListener(layoutChangeListener);
                render.getView().addOnLayoutChangeListener(layoutChangeListener);
            }
        }
    }

    private boolean canApplyStyle() {
        return true;
    }

    /**
     * Keeps the child view the same size as the outer page's view while fixedSize is true; each
     * layout change schedules the check on the main thread with a delay of 16.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            ExecutorUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the task runs, because a style change can clear the flag
                    // after the task was posted; the listener itself stays registered.
                    if (fixedSize) {
                        try {
                            if (render != null && mOuterPage != null) {
                                View parentView = mOuterPage.getRender().getView();
                                View embedView = render.getView();
                                int width = parentView.getWidth();
                                int height = parentView.getHeight();
                                // Returns early when the sizes already match, so setting layout
                                // params does not start another round of layout changes.
                                if (embedView.getWidth() == width && embedView.getHeight() == height) return;
                                ViewGroup.LayoutParams layoutParams = embedView.getLayoutParams();
                                // A view without layout params is left at its current size.
                                if (layoutParams != null) {
                                    if (layoutParams.width != width || layoutParams.height != height) {
                                        layoutParams.width = width;
                                        layoutParams.height = height;
                                        embedView.setLayoutParams(layoutParams);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            RVLogger.e(TAG, "onLayoutChange exception:",e);
                        }
                    }
                }
            }, 16);
        }
    };
}

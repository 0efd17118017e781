/*
 * Embeds a tiny canvas inside a web page. onCreate must run first: it loads GCanvas, sets up
 * Phenix, creates an EmbedCanvas from the app env, feature, JS channel and page payload, and
 * attaches a listener. After that, getView, bridge messages, render data and resume or pause calls
 * are forwarded to that EmbedCanvas. onDestroy tears the canvas down and drops the image cache
 * group for the session. The first render that finds app info also commits a launch APM record.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.tinycanvas.misc.TinyAppEnv;
import com.alibaba.mobile.tinycanvas.misc.TinyImageCache;
import com.alibaba.mobile.tinycanvas.view.EmbedCanvas;
import com.alibaba.mobile.tinycanvas.widget.TinyCanvasFeature;
import com.alibaba.mobile.tinycanvas.widget.TinyCanvasListener;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.taobao.phenix.compat.TBScheduler4Phenix;
import com.taobao.phenix.intf.Phenix;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class EmbedGCanvasView extends BaseEmbedView implements TinyCanvasView {

    private static final String TAG = "EmbedGCanvasView";

    public static final String CANVAS_TYPE = "canvas";
    public static final String PAGE_REF_KEY = "H5_PAGE_REF";
    public static final String DEFAULT_SESSION_ID = "DefaultCanvasSession";

    /**
     * Created in onCreate; every forwarding method dereferences it, so none of them may run before
     * onCreate.
     */
    private EmbedCanvas canvas;

    private Context context;
    private TinyAppEnv appEnv;
    /**
     * Set to DEFAULT_SESSION_ID by createAppEnv and read again in onDestroy to pick the
     * TinyImageCache group to remove.
     */
    private String sessionId;
    private TinyCanvasFeature canvasFeature;
    /**
     * Holds the last non-empty type seen in render data, and is sent with the APM record.
     */
    private String renderType = "";
    /**
     * Becomes true only after a record is committed, so renders that arrive while app info is
     * unavailable keep trying.
     */
    private boolean apmReported = false;

    TinyCanvasListener listener = new TinyCanvasListener() {
        @Override
        public void a() {

        }

        // Attaches a TinyCanvasDataTrace built from appEnv to the widget's GCanvas object; this
        // relies on canvas and appEnv already being set.
        @Override
        public void b() {
            TinyCanvasDataTrace workerTrace = new TinyCanvasDataTrace(appEnv);
            canvas.getTinyCanvasWidget().getGCanvasObject().setCanvasDataTrace(workerTrace);
        }

        @Override
        public void a(View view, String s, JSONObject jsonObject) {

        }

        @Override
        public void a(String s, boolean b) {

        }

        @Override
        public void b(String s, boolean b) {

        }

        @Override
        public void c() {

        }

        @Override
        public void d() {

        }

        @Override
        public void e() {

        }

        @Override
        public void f() {

        }

        @Override
        public void g() {

        }

        @Override
        public void h() {

        }
    };

    @Override
    public void onCreate(Map<String,String> params) {
        // The order below matters: context must be set before initPhenix, and canvasFeature,
        // appEnv and sessionId must exist before they go into the widget params.
        super.onCreate(params);
        GCanvasBootstrap.initCanvas();
        context = getHostContext();
        this.initPhenix();
        canvasFeature = this.createCanvasFeature();
        appEnv = this.createAppEnv();
        Map<String, Object> widgetParams = new HashMap<String, Object>();
        widgetParams.put("tinyAppEnv", appEnv);
        widgetParams.put("tinyCanvasFeature", canvasFeature);
        // The channel holds this view only through a WeakReference, so it does not keep the view
        // alive on its own.
        TinyJsChannel channel = new TinyJsChannel(new WeakReference(this));
        widgetParams.put("tinyJsChannel", channel);
        widgetParams.put("canvasSessionPayload", this.createSessionPayload());
        canvas = new EmbedCanvas(context, widgetParams);
        canvas.getTinyCanvasWidget().setListener(listener);
    }

    @Override
    public String getType() {
        return CANVAS_TYPE;
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    @Override
    public View getView(int width, int height, String viewId, String type, Map<String,String> params) {
        // Caller params are copied after width, height and viewId, so a key with one of those
        // names overrides them.
        Map<String, Object> widgetParams = new HashMap<String, Object>();
        widgetParams.put("width",width);
        widgetParams.put("height",height);
        widgetParams.put("viewId",viewId);
        for(String key : params.keySet()) {
            widgetParams.put(key, params.get(key));
        }
        return canvas.getView(widgetParams);
    }

    @Override
    public void onAttachedToWebView()
    {
    }

    @Override
    public void onDetachedToWebView()
    {
    }

    @Override
    public void onEmbedViewVisibilityChanged(int visibility)
    {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults)
    {
    }


    /**
     *
     * Called from embedcanvas platform bridge, js2native calls.
     */
    @Override
    public void onReceivedMessage(String actionName, JSONObject params, BridgeCallback bc) {
        canvas.onReceivedMessage(actionName, params, bc);
    }

    @Override
    public void onReceivedRender(JSONObject renderData, BridgeCallback bridgeCallback) {
        // Success is sent right after forwarding, whatever the canvas does with the data; the type
        // is stored before the APM check so the first record carries it.
        canvas.onReceivedRender(renderData,bridgeCallback);
        bridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
        if (null != renderData && !TextUtils.isEmpty(renderData.getString("type"))) {
            renderType = renderData.getString("type");
        }
        if (!apmReported) {
            reportLaunchApm();
        }
    }

    @Override
    public void onWebViewResume() {
        canvas.onWebViewResume();
    }

    @Override
    public void onWebViewPause(){
        canvas.onWebViewPause();
    }

    @Override
    public void onDestroy(){
        // super.onDestroy runs before the canvas is torn down; the cache group removed is the
        // session id that CanvasPreloadImageExtension also passes to its loader.
        super.onDestroy();
        canvas.onWebViewDestory();
        TinyImageCache.getInstance().removeGroup(sessionId);
    }

    private Context getHostContext() {
        // mOuterApp comes from BaseEmbedView and has to be set by the time onCreate reaches this
        // call.
        return mOuterApp.getAppContext().getContext();
    }

    private void initPhenix() {
        // Binds Phenix to the host context and sets up its scheduler before build, so context must
        // already be assigned.
        Phenix.instance().with(context);
        TBScheduler4Phenix.setupScheduler(true, true);
        Phenix.instance().build();
    }



    private TinyAppEnv createAppEnv() {
        // Assigns the session id as a side effect, so createAppEnv must run before anything reads
        // sessionId.
        sessionId = DEFAULT_SESSION_ID;
        String appId = getOuterPage().getApp().getAppId();
        String path = getOuterPage().getPageURI();
        TinyAppEnv env = new TinyAppEnv();
        env.setAppId(appId);
        env.setAppSessionId(sessionId);
        env.setPagePath(path);
        env.setPageId("" + getOuterPage().getPageId());
        return env;
    }

    private TinyCanvasFeature createCanvasFeature() {
        return new TinyCanvasFeature();
    }



    private Map<String, Object> createSessionPayload() {
        Map<String, Object> payload = new HashMap<String, Object>();
        // The payload carries only the outer page, under PAGE_REF_KEY.
        payload.put(PAGE_REF_KEY, getOuterPage());
        return payload;
    }

    /**
     * Only record the first frame render APM.
     */
    private void reportLaunchApm() {
        // Returns early when a record was already committed or there is no app. Any exception is
        // logged rather than thrown and leaves apmReported false.
        try {
            if (apmReported || mOuterApp == null) {
                return;
            }
            AppInfoModel appInfoModel = mOuterApp.getData(AppModel.class).getAppInfoModel();
            if (appInfoModel != null) {
                LaunchMonitorUtils.commitApmCanvas("gcanvas", renderType,
                        appInfoModel, mOuterPage != null ? mOuterPage.getPageURI() : "");
                apmReported = true;
            }
        } catch (Exception e) {
            RVLogger.e(TAG, e.getMessage());
        }
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: base of a native view embedded in a page (the page, app and view id it serves, its events to the page).
package com.alibaba.ariver.integration.embedview;

import android.graphics.Bitmap;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Whoever creates the view attaches it to its page with {@link #attachPage(Page, String)} before
 * {@link #onCreate(Map)}; {@link #sendEvent} sends "nbcomponent.&lt;type&gt;.&lt;event&gt;" with
 * {data: {..., element: viewId}} to the page's render.
 */
public abstract class BaseEmbedView implements IEmbedView {

    protected App mOuterApp;
    protected Page mOuterPage;
    protected String mViewId;

    /** Attaches the view to the page (and its app) it is embedded in, under its view id. */
    public void attachPage(Page page, String viewId) {
        mOuterPage = page;
        mOuterApp = page != null ? page.getApp() : null;
        mViewId = viewId;
    }

    public Page getOuterPage() {
        return mOuterPage;
    }

    public void onCreate(Map<String, String> params) {
        if (mViewId == null && params != null) {
            String id = params.get("id");
            mViewId = id != null ? id : params.get("viewId");
        }
    }

    public void sendEvent(String event, JSONObject data, final IEmbedCallback callback) {
        if (mOuterPage == null) {
            throw new IllegalStateException("You should call super.onCreate first!!!");
        }
        JSONObject root = new JSONObject();
        if (data != null) {
            data.put("element", mViewId);
            root.put("data", data);
        }
        String name = "onToWebViewMessage".equals(event) ? event : "nbcomponent." + getType() + "." + event;
        EngineUtils.sendToRender(mOuterPage.getRender(), name, root, new SendToRenderCallback() {
            @Override
            public void onCallBack(JSONObject result) {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        });
    }

    public void onParamChanged(String[] attrKeys, String[] newValues) {
    }

    public void onAttachedToWebView() {
    }

    public void onDetachedToWebView() {
    }

    public void onEmbedViewVisibilityChanged(int visibility) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public Bitmap getSnapshot() {
        return null;
    }

    @Override
    public void onWebViewResume() {
    }

    @Override
    public void onWebViewPause() {
    }

    @Override
    public void onDestroy() {
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: its same-layer embed host, the built-in APIs a page calls for a native view at one of its elements (NBComponent.render, NBComponent.sendMessage).
package com.alibaba.ariver.integration.embedview;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.embedview.EmbedViewProvider;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.engine.api.embedview.IEmbedViewManager;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * render: the first render of an element asks the registered EmbedViewProvider for a view of its
 * type, attaches it to the page under the element's id, creates it with the props (as strings), adds
 * its view over the page's render view (width and height from the props, in pixels) and keeps it in
 * the page's embed view manager; every render then hands the props to the view, which answers.
 * sendMessage hands an action to the element's view. An unknown type or element answers an error.
 */
public class EmbedViewBridgeExtension implements BridgeExtension {

    @ActionFilter("NBComponent.render")
    public void render(@BindingNode(Page.class) Page page, @BindingParam("element") String element,
                       @BindingParam("type") String type, @BindingParam("props") JSONObject props,
                       @BindingCallback BridgeCallback callback) {
        IEmbedViewManager manager = page != null && page.getPageContext() != null ? page.getPageContext().getEmbedViewManager() : null;
        if (manager == null || element == null) {
            callback.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }
        JSONObject params = props != null ? props : new JSONObject();
        IEmbedView view = manager.findViewById(element);
        if (view == null) {
            EmbedViewProvider provider = RVProxy.get(EmbedViewProvider.class);
            view = provider != null ? provider.createEmbedView(type, page) : null;
            if (view == null) {
                callback.sendBridgeResponse(BridgeResponse.newError(2, "no embed view of type " + type));
                return;
            }
            Map<String, String> stringParams = new HashMap<>();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                stringParams.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            stringParams.put("id", element);
            if (view instanceof BaseEmbedView) {
                ((BaseEmbedView) view).attachPage(page, element);
                ((BaseEmbedView) view).onCreate(stringParams);
            }
            manager.addEmbedView(element, view);
            int width = params.getIntValue("width");
            int height = params.getIntValue("height");
            View nativeView = view.getView(width, height, element, type, stringParams);
            Render render = page.getRender();
            View renderView = render != null ? render.getView() : null;
            if (nativeView != null && nativeView.getParent() == null && renderView instanceof ViewGroup) {
                ((ViewGroup) renderView).addView(nativeView, new ViewGroup.LayoutParams(
                        width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        view.onReceivedRender(params, callback);
    }

    @ActionFilter("NBComponent.sendMessage")
    public void sendMessage(@BindingNode(Page.class) Page page, @BindingParam("element") String element,
                            @BindingParam("actionType") String actionType, @BindingParam("data") JSONObject data,
                            @BindingCallback BridgeCallback callback) {
        IEmbedViewManager manager = page != null && page.getPageContext() != null ? page.getPageContext().getEmbedViewManager() : null;
        if (manager == null || manager.findViewById(element) == null) {
            callback.sendBridgeResponse(BridgeResponse.newError(2, "no embed view " + element));
            return;
        }
        manager.dispatchSendMessage(element, actionType, data != null ? data : new JSONObject(), callback);
    }

    @Override
    public Permission permit() {
        return null;
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }
}

/*
 * Exposes mini-live and floating-window actions to mini-app JavaScript through the bridge, each
 * running on the UI thread. Apart from the status query, each action builds an Intent, names the
 * request in its "actionType" extra, sends it as a local broadcast on the application context and
 * then answers the callback with success. The visible effect therefore depends on whatever
 * receiver is registered for that action string in the same process. The status query instead
 * reads a flag from the app's start parameters and returns it as JSON.
 */
package com.alibaba.triver.tblive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.fastjson.JSONObject;

public class TLiveMiniBridgeExtension implements BridgeExtension {

    /**
     * The three mini-live actions share this broadcast action and are told apart only by
     * "actionType": startMiniLive, hideMiniLive or updateLivePosition.
     */
    public static final String TAOLIVE_SHOW_MINILIVE_ACTION = "com.taobao.taolive.miniLiveRoom.action";
    public static final String TAOBAO_SHOW_FLOATING_WINDOW = "com.taobao.live.showFloatingWindow.action";


    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }

    @Override
    public Permission permit() {
        return null;
    }


    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void showFloatingWindow(@BindingNode(App.class) App app,
                                   @BindingNode(Page.class) Page page,
                                   @BindingParam(name = "isShow") boolean isShow,
                                   @BindingCallback BridgeCallback callback) {
        // The callback is answered once the broadcast is sent.
        if (app == null) {
            return;
        }
        // The broadcast and the success reply happen only when the page has a page context; with a
        // null app, or with no context, the callback is never answered.
        if (page.getPageContext() != null) {
            Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();

            Intent intent = new Intent();
            intent.setAction(TAOBAO_SHOW_FLOATING_WINDOW);
            intent.putExtra("actionType", "showFloatingWindow");
            intent.putExtra("isShow", isShow);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
            callback.sendBridgeResponse(BridgeResponse.SUCCESS);
        }

    }

    /**
     * Reports the "isWindowShow" start parameter as {"isShow": value}; a null app, null start
     * params or a missing key all yield false, because Bundle.getBoolean defaults to false.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void isShowingFloatingWindow(@BindingNode(App.class) App app,
                                           @BindingNode(Page.class) Page page,
                                           @BindingCallback BridgeCallback callback) {

        boolean isShow = false;
        if (app != null) {
            Bundle startParams = app.getStartParams();
            if (startParams != null) {
                isShow = startParams.getBoolean("isWindowShow");
            }
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("isShow", isShow);
        callback.sendBridgeResponse(new BridgeResponse(jsonObject));
    }

    /**
     * The data string is forwarded unchanged as "actionDatas", so its format is agreed between the
     * page and the receiver; a null app returns without answering the callback.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void startTBMiniLive(@BindingNode(App.class) App app,
                                    @BindingParam(name = "data") String data,
                                    @BindingCallback BridgeCallback callback) {
        if (app == null) {
            return;
        }
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();

        String appId = app.getAppId();
        Intent intent = new Intent();
        intent.setAction(TAOLIVE_SHOW_MINILIVE_ACTION);
        intent.putExtra("actionType", "startMiniLive");
        intent.putExtra("actionDatas", data);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);

    }

    /**
     * Sends only the actionType, with no payload.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void hideTBMiniLive(@BindingNode(App.class) App app,
                                   @BindingCallback BridgeCallback callback) {
        if (app == null) {
            return;
        }
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();

        Intent intent = new Intent();
        intent.setAction(TAOLIVE_SHOW_MINILIVE_ACTION);
        intent.putExtra("actionType", "hideMiniLive");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Forwards a position update that carries only the x and y fields of the given JSON; any other
     * fields are dropped.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void updateTBLivePosition(@BindingNode(App.class) App app,
                                   @BindingParam(name = "data") String data,
                                   @BindingCallback BridgeCallback callback) {
        // A null app or null or empty data returns early, and the callback is never answered.
        if (app == null || TextUtils.isEmpty(data)) {
            return;
        }
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        Intent intent = new Intent();
        intent.setAction(TAOLIVE_SHOW_MINILIVE_ACTION);
        intent.putExtra("actionType", "updateLivePosition");
        
        try {

            org.json.JSONObject jsonObject = new org.json.JSONObject(data);

            org.json.JSONObject newJsonObject = new org.json.JSONObject();
            // Only x and y are copied, each read with getString; for data
            // {"x":"10","y":"20","w":"5"} the extra becomes {"x":"10","y":"20"}.
            newJsonObject.put("x", jsonObject.getString("x"));
            newJsonObject.put("y", jsonObject.getString("y"));
            intent.putExtra("actionDatas", newJsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

}

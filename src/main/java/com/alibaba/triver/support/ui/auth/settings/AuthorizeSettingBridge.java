/*
 * Exposes a bridge call that tells the page whether an authorization settings entry should be
 * offered, by asking AuthStatusGetter whether the app has any status items.
 */
package com.alibaba.triver.support.ui.auth.settings;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class AuthorizeSettingBridge implements BridgeExtension {

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.NORMAL)
    public BridgeResponse needShowAuthSettingEntry(@BindingNode(value = App.class)App app, @BindingApiContext ApiContext apiContext) {
        if (app == null) {
            return BridgeResponse.UNKNOWN_ERROR;
        }
        try {
            boolean needShow = false;
            AppModel appModel = app.getData(AppModel.class);
            DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
            List<StatusItemEntity> statusItems = AuthStatusGetter.getStatusItems(appModel, dynamicPluginInfo, false);
            if (!statusItems.isEmpty()) {
                needShow = true;
            }

            JSONObject jsonObject = new JSONObject();
            if (needShow) {
                jsonObject.put("needShow", true);
            } else {
                jsonObject.put("needShow", false);
            }
            return new BridgeResponse(jsonObject);
        } catch (Exception e) {
        }

        return BridgeResponse.UNKNOWN_ERROR;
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

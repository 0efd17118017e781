/*
 * Handles openSetting by opening the native authorization settings page when
 * MtopAuthHelper.checkAuth requires authorization. Unlike the similarly named call in
 * TBAuthorizeBridge, it skips the official-app test. It then always asks
 * ProgramSettingExtension.getSetting for "TB" platform settings, which answer through the same
 * callback.
 */
package com.alibaba.ariver.jsapi.security;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.jsapi.mtop.MtopAuthHelper;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.resource.api.models.AppModel;

public class TBAuthorizeOpenSettingExtension implements BridgeExtension {

    @ActionFilter
    @ThreadType(value = ExecutorType.UI)
    public void openSetting(@BindingParam("platform") final String platform,
                            @BindingParam("withSubscriptions") final boolean withSubscriptions,
                            @BindingNode(App.class) final App app,
                            @BindingApiContext ApiContext context,
                            @BindingCallback final BridgeCallback bridgeCallback) {
        AppModel appModel = app.getData(AppModel.class);

        // 是否鉴权
        boolean needAuth = MtopAuthHelper.checkAuth(app, appModel, context.getPluginId());
        // The page is pushed only when authorization is needed, but the settings are fetched in
        // both cases.
        if (needAuth) {
            app.pushPage("trvNative://authorize/settings",app.getStartParams(),app.getSceneParams());
        }
        // "TB" is passed instead of the platform parameter, so getSetting always takes its TB
        // branch and the platform argument of this call has no effect.
        new ProgramSettingExtension().getSetting("TB", withSubscriptions, app, context, bridgeCallback);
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

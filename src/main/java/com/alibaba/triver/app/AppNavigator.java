/*
 * Adapts a running container app to the kit's TinyApp view. The id, start url and start params
 * come straight from the app; name, logo and description come from its app info model; frame and
 * business types come from the model's extend infos. Every getter returns null when the app, model
 * or info is absent, and the navigation calls do nothing without an app.
 */
package com.alibaba.triver.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.TinyApp;

/**
 * The kit's view of a running app: its ids and info from the app model, and the navigation the kit
 * asks for.
 */
public class AppNavigator implements TinyApp {

    private final App app;

    public AppNavigator(App app) {
        this.app = app;
    }

    private AppInfoModel getAppInfo() {
        AppModel appModel = app != null ? app.getData(AppModel.class) : null;
        return appModel != null ? appModel.getAppInfoModel() : null;
    }

    /**
     * Looks the key up in the app model's extend infos JSON; a missing key gives null.
     */
    private String getExtendInfo(String key) {
        AppModel appModel = app != null ? app.getData(AppModel.class) : null;
        JSONObject extendInfos = appModel != null ? appModel.getExtendInfos() : null;
        return extendInfos != null ? extendInfos.getString(key) : null;
    }

    @Override
    public String getAppId() {
        return app != null ? app.getAppId() : null;
    }

    @Override
    public String getTemplateId() {
        AppInfoModel appInfo = getAppInfo();
        // Null when the app info has no template config.
        return appInfo != null && appInfo.getTemplateConfig() != null ? appInfo.getTemplateConfig().getTemplateId() : null;
    }

    @Override
    public String getStartUrl() {
        return app != null ? app.getStartUrl() : null;
    }

    @Override
    public Bundle getStartParams() {
        return app != null ? app.getStartParams() : null;
    }

    @Override
    public String getAppName() {
        AppInfoModel appInfo = getAppInfo();
        return appInfo != null ? appInfo.getName() : null;
    }

    @Override
    public String getAppLogo() {
        AppInfoModel appInfo = getAppInfo();
        return appInfo != null ? appInfo.getLogo() : null;
    }

    public String getAppDesc() {
        AppInfoModel appInfo = getAppInfo();
        return appInfo != null ? appInfo.getDesc() : null;
    }

    public String getAppFrameType() {
        return getExtendInfo("frameType");
    }

    public String getAppType() {
        return getExtendInfo("bizType");
    }

    public String getAppSubType() {
        return getExtendInfo("subBizType");
    }

    @Override
    public void backPressed() {
        if (app != null) {
            app.backPressed();
        }
    }

    /**
     * Pops every page above the first one.
     */
    public void popToHome() {
        if (app != null) {
            // Stops once one page is left or a pop fails, so a page that refuses to pop cannot
            // cause an endless loop. With 3 alive pages the loop pops twice.
            while (app.getAlivePageCount() > 1 && app.popPage(null)) {
            }
        }
    }

    @Override
    public void sendGlobalEvent(String event, JSONObject data) {
        if (app != null) {
            app.sendGlobalEvent(event, data);
        }
    }
}

/*
 * Answers whether an app id belongs to an official mini app or plugin, using the App node stored
 * by setNode. The host AppModel's extend-info "official" flag acts as a gate: when extend infos
 * exist and the flag is not "true", every id is rejected. Otherwise the id is checked against the
 * host app, then its static plugins, then the dynamic plugins attached to the App. The first
 * match's own "official" flag gives the answer.
 */
package com.alibaba.triver.open.impl;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.permission.api.extension.OfficialAppPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PluginModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class OfficialAppImpl implements NodeAware<App>, OfficialAppPoint {

    /**
     * Held strongly once taken from the weak reference; while it is null, isOfficial returns
     * false.
     */
    private App app;

    public OfficialAppImpl() {
    }

    @Override
    public boolean isOfficial(String appId) {
        if (app == null) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }

        // Gate: with extend infos present and the flag absent or anything but "true", no id can be
        // official. When extend infos are null the check goes on, but only a plugin carrying its
        // own flag can then yield true.
        if (appModel.getExtendInfos() != null && !"true".equals(appModel.getExtendInfos().getString("official"))) {
            return false;
        }

        // An empty appId counts as a question about the host app itself.
        if (TextUtils.equals(appModel.getAppId(), appId) || TextUtils.isEmpty(appId)) {
            if (appModel.getExtendInfos() != null && "true".equals(appModel.getExtendInfos().getString("official"))) {
                return true;
            }
            return false;
        }

        // The first plugin whose id matches decides, even when its flag is false, so later entries
        // and dynamic plugins are not consulted for that id.
        List<PluginModel> pluginModels = appModel.getAppInfoModel().getPlugins();
        if (pluginModels != null) {
            for (PluginModel model : pluginModels) {
                if (TextUtils.equals(model.getAppId(), appId)) {
                    if (model.getExtendInfo() != null && "true".equals(model.getExtendInfo().getString("official"))) {
                        return true;
                    }
                    return false;
                }
            }
        }

        // Dynamic plugins are reached only when no static plugin matched.
        DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
        if (dynamicPluginInfo != null && dynamicPluginInfo.getPluginModels() != null) {
            for (PluginModel model : dynamicPluginInfo.getPluginModels()) {
                if (TextUtils.equals(model.getAppId(), appId)) {
                    if (model.getExtendInfo() != null && "true".equals(model.getExtendInfo().getString("official"))) {
                        return true;
                    }
                    return false;
                }
            }
        }
        // no matching plugin: fall back to the app's own flag
        if (appModel.getExtendInfos() != null && "true".equals(appModel.getExtendInfos().getString("official"))) {
            return true;
        }
        return false;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void setNode(WeakReference<App> node) {
        // The node is dereferenced once here; if the App has already been collected, app becomes
        // null.
        this.app = node.get();
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }
}

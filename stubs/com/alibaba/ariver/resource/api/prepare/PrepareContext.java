// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the state one launch prepare works on.
package com.alibaba.ariver.resource.api.prepare;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;

public class PrepareContext {
    private final Context context;
    private final String appId;
    private final Bundle startParams;
    private final Bundle sceneParams;
    private AppInfoQuery appInfoQuery;
    private AppModel appModel;
    private EntryInfo entryInfo;
    private boolean originHasAppInfo;
    /** Chosen during SETUP (by the controller and its interceptors), read by UPDATE. */
    public UpdateMode updateMode;

    /**
     * The query is the app id at the start param "nbsv" version (any version when absent) in the
     * scene named by "nbsn". The switches "pullRefresh" (default false) and "canPullDown" (default
     * true) become Booleans in the start params.
     */
    public PrepareContext(Context context, String appId, Bundle startParams, Bundle sceneParams) {
        this.context = context;
        this.appId = appId;
        this.startParams = startParams != null ? startParams : new Bundle();
        this.sceneParams = sceneParams != null ? sceneParams : new Bundle();
        putBoolean("pullRefresh", false);
        putBoolean("canPullDown", true);
        String version = this.startParams.getString("nbsv");
        this.appInfoQuery = AppInfoQuery.make(appId)
                .version(version == null || version.isEmpty() ? "*" : version)
                .scene(AppInfoScene.extractScene(this.startParams));
    }

    public Context getContext() { return context; }
    public String getAppId() { return appId; }
    public Bundle getStartParams() { return startParams; }
    public Bundle getSceneParams() { return sceneParams; }
    public AppInfoQuery getAppInfoQuery() { return appInfoQuery; }
    public void setAppInfoQuery(AppInfoQuery appInfoQuery) { this.appInfoQuery = appInfoQuery; }
    public AppModel getAppModel() { return appModel; }

    /** The app's vhost is its start param "onlineHost", where its package's resources are found. */
    public void setupAppInfo(AppModel appModel) {
        this.appModel = appModel;
        if (appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getVhost() != null) {
            startParams.putString("onlineHost", appModel.getAppInfoModel().getVhost());
        }
    }

    private void putBoolean(String key, boolean defaultValue) {
        Object value = startParams.get(key);
        startParams.putBoolean(key, value == null ? defaultValue : "true".equals(String.valueOf(value)));
    }

    public boolean isOriginHasAppInfo() { return originHasAppInfo; }
    public void setOriginHasAppInfo(boolean originHasAppInfo) { this.originHasAppInfo = originHasAppInfo; }
    public EntryInfo getEntryInfo() { return entryInfo; }
    public void setEntryInfo(EntryInfo entryInfo) { this.entryInfo = entryInfo; }

    public PrepareData getPrepareData() {
        PrepareData data = new PrepareData();
        data.setAppId(appId);
        data.setVersion(appModel != null ? appModel.getAppVersion() : (appInfoQuery != null ? appInfoQuery.getVersion() : null));
        return data;
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the prepared app handed to the launcher.
package com.alibaba.ariver.resource.api.prepare;

import android.os.Bundle;

import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.resource.api.models.AppModel;

public class PrepareCallbackParam {
    public final String appId;
    public final AppModel appModel;
    public final Bundle startParams;
    public final Bundle sceneParams;
    public final EntryInfo entryInfo;

    public PrepareCallbackParam(String appId, AppModel appModel, Bundle startParams, Bundle sceneParams, EntryInfo entryInfo) {
        this.appId = appId;
        this.appModel = appModel;
        this.startParams = startParams;
        this.sceneParams = sceneParams;
        this.entryInfo = entryInfo;
    }

    public String getAppId() { return appId; }
    public AppModel getAppModel() { return appModel; }
    public Bundle getStartParams() { return startParams; }
    public Bundle getSceneParams() { return sceneParams; }
    public EntryInfo getEntryInfo() { return entryInfo; }
}

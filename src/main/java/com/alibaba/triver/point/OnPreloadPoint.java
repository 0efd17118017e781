/*
 * Extension point declaring preload hooks, each labelled in its javadoc with a numbered stage of a
 * mini app's start. The stages include resource and app-info loading, data prefetch, process
 * creation, app context and activity creation, main page opening and close. Every hook returns
 * void, so implementers can only act by side effect on the app, page, node, models or bundles
 * passed in, and cannot stop the stage.
 */
package com.alibaba.triver.point;

import android.os.Bundle;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;

import java.util.Map;

public interface OnPreloadPoint extends Extension {

    /**
     * preloadpoint 点4
     */
    void resourcePointPreload();

    /**
     * preloadpoint 点4
     */
    void appInfoPointPreload(String appId, long startToken, AppModel appModel, Bundle options);

    /**
     * preloadpoint 点4
     */
    void dataPrefetch(AppNode node, String appId, long startToken, AppModel appModel, Bundle params);


    /**
     * 点2，确定后台唯一位点
     */
    void processCreatedPointPreload();

    /**
     * 点3，唯一位点
     */
    void createAppContext(App app);

    /**
     * 点3特殊点
     */
    void createActivityPreload(Map<String, Object> params);

    /**
     * 点5，主页面
     */
    void openPagePointPreload(Page page);

    /**
     * 点5，主页面，进程powerKill策略
     */
    void processDiedPreload();

    /**
     * 唯一位点，用于逻辑分离
     */
    void prepareResources(AppModel appModel, PluginModel pluginModel, String appId);

    /**
     * 约束，必须生成appContext后才能用
     */
    void afterParsePackages(App app, PluginModel pluginModel, String appId);

    /**
     * 退出时调用
     */
    void closeAppPointPreload(App app);

}

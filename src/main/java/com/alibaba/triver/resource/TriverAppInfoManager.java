/*
 * Answers app-info queries from the shared app info store, the preset app infos and a bundled
 * asset. The URL mapping, update-time and save methods do nothing, returning null, 0 or nothing.
 * getAppModel does all the lookup, and getAppInfoModel only unwraps its result.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;
import com.alibaba.triver.appinfo.core.AppInfoCoreManager;
import com.alibaba.triver.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class TriverAppInfoManager implements RVAppInfoManager {

    @Override
    public String findUrlMappedAppId(String url) {
        return null;
    }

    @Override
    public long getLastUpdateTime(String appId) {
        return 0;
    }

    @Override
    public void refreshUpdateTime(String appId, long time) {

    }

    @Override
    public AppModel getAppModel(AppInfoQuery appInfoQuery) {
        AppModel appModel = null;
        if ("".equals(appInfoQuery.getAppId())){
            //当appId为空串时，返回commonAppinfo资源
            String appInfos = IOUtils.readAsset(RVProxy.get(RVEnvironmentService.class).getResources(null), appInfoQuery.getAppId() + ".appinfo.json");
            // A missing asset yields null. Otherwise the asset's JSON is parsed into an AppModel,
            // bypassing the scene, cache and preset handling.
            if (appInfos == null) {
                return null;
            }
            return JSONUtils.parseObject(appInfos.getBytes(), AppModel.class);
        }
        // A null scene counts as ONLINE.
        AppInfoScene scene;
        if (appInfoQuery.getScene() != null) {
            scene = appInfoQuery.getScene();
        } else {
            scene = AppInfoScene.ONLINE;
        }
        try {
            // A query that disables cache always gets null here, before any lookup.
            if(appInfoQuery.isDisableCache()){
                return appModel;
            }
            // Only ONLINE and TRIAL are looked up; any other scene falls through to return null.
            if (scene == AppInfoScene.ONLINE || scene == AppInfoScene.TRIAL) {
                appModel = AppInfoCoreManager.getAppModel(scene.name(), appInfoQuery.getAppId(), appInfoQuery.getVersion());
                if (appModel != null) {
                    // Store hits have their vhost adjusted by CommonUtils before being returned.
                    CommonUtils.changeAppInfoVHost(appModel.getAppInfoModel());
                } else {
                    // On a store miss, a preset is used only if the query asks for version "*" or
                    // for exactly the preset's version. For example, query "1.0.1" against preset
                    // "1.0.0" returns null.
                    Map<String, AppModel> presetAppInfos = RVProxy.get(RVResourcePresetProxy.class).getPresetAppInfos();
                    if (null != presetAppInfos) {
                        AppModel presetAppModel = presetAppInfos.get(appInfoQuery.getAppId());
                        if (presetAppModel != null) {
                            if ("*".equals(appInfoQuery.getVersion()) || appInfoQuery.getVersion().equals(presetAppModel.getAppVersion())) {
                                return presetAppModel;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in lookup or preset matching is logged and becomes null.
            RVLogger.e("Triver:AppInfoCenter", "getAppModel error", e);
            return null;
        }
        return appModel;
    }

    @Override
    public void saveAppModelList(List<AppModel> appInfoList) {

    }

    @Override
    public AppInfoModel getAppInfoModel(AppInfoQuery appInfoQuery) {
        // Same rules as getAppModel, so null covers a miss, a disabled cache and an error alike.
        AppModel appModel = getAppModel(appInfoQuery);
        if(appModel != null){
            return appModel.getAppInfoModel();
        }
        return null;
    }
}

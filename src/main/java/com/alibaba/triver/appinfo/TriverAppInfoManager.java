/*
 * Persists fetched app models into app info storage and reads them back. Saving writes one record
 * per app. Unless template storage is disabled, it also writes one stripped copy for each distinct
 * template id in the batch. It clears the expired flag of any accelerator config item that matches
 * a saved app, then writes that config back once at the end. Reading uses the core cache for
 * ONLINE and TRIAL scenes and falls back to preset app infos, while URL mapping and update times
 * return null, zero or do nothing.
 */
package com.alibaba.triver.appinfo;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.ariver.resource.api.models.TemplateExtModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.config.AppInfoConfig;
import com.alibaba.triver.appinfo.core.AcceleratorConfig;
import com.alibaba.triver.appinfo.core.AppInfoCoreManager;
import com.alibaba.triver.appinfo.storage.AppInfoDao;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TriverAppInfoManager implements RVAppInfoManager {

    @Override
    public void saveAppModelList(List<AppModel> list) {
        // The accelerator config is loaded once per batch and changed in place, so every item
        // touched in the loop is persisted by the single save at the end.
        AcceleratorConfig acceleratorConfig = AppInfoStorage.getInstance().getConfig();
        AppInfoDao appInfoDao = new AppInfoDao();

        // Template ids already copied in this batch; two apps sharing template T yield only one
        // template record, built from the first of them.
        Set<String> templateIdList = new HashSet<>();
        boolean shouldUpdateConfig = false;
        for (AppModel appModel : list) {
            storeAppInfo(appInfoDao, appModel);

            if (!AppInfoConfig.isTemplateStorageDisabled()) {
                AppModel templateModel = buildTemplateModel(appModel, templateIdList);
                if (templateModel != null) {
                    storeAppInfo(appInfoDao, templateModel);
                }
            }

            if (acceleratorConfig != null) {
                AcceleratorConfig.ConfigItem configItem = acceleratorConfig.getImportantConfig(appModel.getAppId());
                if (configItem != null) {
                    shouldUpdateConfig = true;
                    configItem.expired = false;
                }
            }
        }
        // The config is written only when at least one saved app had an important config item;
        // otherwise storage is left alone.
        if (shouldUpdateConfig) {
            AppInfoStorage.getInstance().saveConfig(acceleratorConfig);
        }
    }

    private void storeAppInfo(AppInfoDao appInfoDao, AppModel appModel) {
        // A fresh record is built on each call, so the dao passed in is not written to; both
        // timestamps get the same current time.
        appInfoDao = new AppInfoDao();
        appInfoDao.appId = appModel.getAppId();
        appInfoDao.appInfo = appModel;
        appInfoDao.lastRequestTimeStamp = System.currentTimeMillis();
        appInfoDao.lastUsedTimeStamp = appInfoDao.lastRequestTimeStamp;
        appInfoDao.version = appModel.getAppVersion();
        // With the developer-version switch on and app info present, the stored version is the
        // developer version instead of the app version.
        if (AppInfoConfig.useDeveloperVersion() && appModel.getAppInfoModel() != null) {
            appInfoDao.version = appModel.getAppInfoModel().getDeveloperVersion();
        }
        AppInfoStorage.getInstance().insertOrUpdateInfo(appInfoDao);
    }

    private AppModel buildTemplateModel(AppModel appModel, Set<String> templateIdList) {
        AppInfoModel appInfoModel = appModel.getAppInfoModel();
        if (appInfoModel == null) {
            return null;
        }
        TemplateConfigModel templateConfigModel = appInfoModel.getTemplateConfig();
        if (!templateConfigModel.isTemplateValid()) {
            return null;
        }
        String templateId = templateConfigModel.getTemplateId();
        // A template id seen earlier in the batch yields null, so each template is stored once per
        // call.
        if (!templateIdList.contains(templateId)) {
            // Round-tripping through JSON gives a deep copy, so the edits below leave the app's
            // own model, already stored above, untouched.
            AppModel appModel1 = JSON.parseObject(JSONObject.toJSONString(appModel), AppModel.class);
            AppInfoModel appInfoModel1 = appModel1.getAppInfoModel();
            // The copy loses the app's identity: logo, name and description are blanked, and the
            // app id and key become the template's.
            appInfoModel1.setLogo("");
            appInfoModel1.setName("");
            appInfoModel1.setDesc("");
            appInfoModel1.setAppId(templateId);
            appInfoModel1.setAppKey(templateConfigModel.getAppKey());
            // Every occurrence of the app id in the vhost is replaced by the template id; with app
            // A and template T, a vhost "A-sub" becomes "T-sub".
            if (appInfoModel1.getVhost().contains(appModel.getAppId())) {
                appInfoModel1.setVhost(appInfoModel1.getVhost().replace(appModel.getAppId(), templateId));
            }
            appInfoModel1.setDeveloperVersion(templateConfigModel.getTemplateVersion());
            appInfoModel1.getTemplateConfig().setExtModel(new TemplateExtModel());
            appModel1.setAppInfoModel(appInfoModel1);
            JSONObject extendObject = appModel1.getExtendInfos();
            // The footprint and favour flags are forced false only where the key already exists,
            // and seller info is dropped from the copy.
            if (extendObject.containsKey("footPrintEnable")) {
                extendObject.put("footPrintEnable", false);
            }
            if (extendObject.containsKey("favorEnable")) {
                extendObject.put("favorEnable", false);
            }
            extendObject.remove("sellerInfo");
            appModel1.setExtendInfos(extendObject);

            templateIdList.add(templateId);
            return appModel1;
        }
        return null;
    }

    @Override
    public AppModel getAppModel(AppInfoQuery appInfoQuery) {
        // A query without a scene counts as ONLINE; any scene other than ONLINE or TRIAL gets
        // null.
        AppInfoScene scene = appInfoQuery.getScene() != null ? appInfoQuery.getScene(): AppInfoScene.ONLINE;
        try {
            if (appInfoQuery.isDisableCache()) {
                return null;
            }
            if (scene == AppInfoScene.ONLINE || scene == AppInfoScene.TRIAL) {
                AppModel appModel = AppInfoCoreManager.getAppModel(scene.name(), appInfoQuery.getAppId(), appInfoQuery.getVersion());
                if (appModel != null) {
                    AppInfoConfig.processCachedAppInfo(appModel.getAppInfoModel());
                    return appModel;
                } else {
                    RVResourcePresetProxy presetProxy = RVProxy.get(RVResourcePresetProxy.class);
                    Map<String, AppModel> presetAppInfo = presetProxy.getPresetAppInfos();
                    if (presetAppInfo != null) {
                        AppModel presetModel = presetAppInfo.get(appInfoQuery.getAppId());
                        // A preset model is returned only when its version equals the query's, or
                        // the query asks for any version with "*".
                        if (presetModel != null && ("*".equals(appInfoQuery.getVersion()) || appInfoQuery.getVersion().equals(presetModel.getAppVersion()))) {
                            return presetModel;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading, including from the preset proxy, is logged and becomes
            // a null result.
            RVLogger.e("Triver:AppInfoCenter", "getAppModel error", e);
        }
        return null;
    }

    @Override
    public AppInfoModel getAppInfoModel(AppInfoQuery appInfoQuery) {
        AppModel appModel = getAppModel(appInfoQuery);
        if (appModel != null) {
            return appModel.getAppInfoModel();
        }
        return null;
    }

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
}

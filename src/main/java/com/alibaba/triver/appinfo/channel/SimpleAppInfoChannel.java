/*
 * Builds app info locally for a templated mini app from the URL's query parameters, without a
 * network call. requestAppInfo checks a config switch, the required parameters and a templateId
 * white list. It then looks up the template's AppModel in AppInfoConfig, then RVAppInfoManager,
 * then the preset proxy when that is a PresetAppInfoProxy. It copies the model into a
 * TriverAppModel and rewrites the app id, vhost, app key, name, logo and extension data from the
 * URL. The result is a one-entry success list, and needCache on the request params is set to
 * false; most failures carry an error code, and none are reported.
 */
package com.alibaba.triver.appinfo.channel;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.ariver.resource.api.models.TemplateExtModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.config.AppInfoConfig;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleAppInfoChannel implements AppInfoChannel {
    private static final String TEMPLATE_ID_PARAM = "templateId";
    private static final String APP_KEY_PARAM = "appKey";
    private static final String EXT_OBJ_PARAM = "extObj";
    private static final String BIZ_TYPE_PARAM = "bizType";
    private static final String SUB_BIZ_TYPE_PARAM = "subBizType";
    private static final String NAME_PARAM = "name";
    private static final String LOGO_PARAM = "logo";
    private static final String SELLER_ID_PARAM = "sellerId";
    private static final String SELLER_INFO_KEY = "sellerInfo";
    /**
     * Used when the URL has no name or logo.
     */
    private static final String DEFAULT_NAME = "旗舰店";
    private static final String DEFAULT_LOGO_URL = "https://cdn.example/img/default-logo.png";
    private static final String LOG_TAG = "AppInfoSimpleRequestClient";
    private static final String ASSEMBLE_ERROR_CODE = "ASSEMBLE_APPINFO_ERROR";

    /**
     * Read only by getGuardConfig.
     */
    private RouterConfigModel.ChannelModel channelModel;

    @Override
    public CommonResponse<List<TriverAppModel>, JSONObject> requestAppInfo(AppRequestParams appRequestParams) {
        String url = appRequestParams.oriUrl;
        CommonResponse<List<TriverAppModel>, JSONObject> response = new CommonResponse<>();
        // Starts as a failure, so each early return fails. The closed-switch and null-app-info
        // exits carry no error code.
        response.success = false;

        if(AppInfoConfig.isSimpleRequestClosed()){
            RVLogger.e(LOG_TAG, "simple request closed");
            return response;
        }

        if (TextUtils.isEmpty(url)) {
            RVLogger.e(LOG_TAG, "url is empty");
            response.errorCode = "EMPTY_URL";
            response.errorMsg = "url is empty";
            return response;
        }

        Uri uri = Uri.parse(url);
        // The app id comes from the main request, not from the URL. A null mainRequest leaves it
        // null, which fails the check below.
        String existedAppId = null;
        if(appRequestParams.mainRequest != null) {
            existedAppId = appRequestParams.mainRequest.first;
        }
        String appKey = uri.getQueryParameter(APP_KEY_PARAM);
        String templateId = uri.getQueryParameter(TEMPLATE_ID_PARAM);
        String extObj = uri.getQueryParameter(EXT_OBJ_PARAM);
        String bizType = uri.getQueryParameter(BIZ_TYPE_PARAM);
        String subBizType = uri.getQueryParameter(SUB_BIZ_TYPE_PARAM);
        String name = uri.getQueryParameter(NAME_PARAM);
        String logo = uri.getQueryParameter(LOGO_PARAM);
        String sellerId = uri.getQueryParameter(SELLER_ID_PARAM);

        // Needs every configured required parameter and an existing app id.
        if (!hasRequiredParams(uri) || TextUtils.isEmpty(existedAppId)) {
            RVLogger.e(LOG_TAG, "necessary url params lacked");
            response.errorCode = "NECESSARY_URL_PARAMS_LACKED";
            response.errorMsg = "necessary url params lacked";
            return response;
        }

        // Only white-listed template ids can be assembled locally.
        if (!AppInfoConfig.isTemplateIdInWhiteList(templateId)) {
            RVLogger.e(LOG_TAG, "invalid templateId");
            response.errorCode = "INVALID_TEMPLATEID";
            response.errorMsg = "templateId isn't in white list";
            return response;
        }

        try {
            AppModel appModel;
            // Lookup order is the config template, then the app info manager, then the preset
            // template; the first non-null result wins.
            appModel = AppInfoConfig.getTemplateAppModel(templateId);
            if (appModel == null) {
                appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery(templateId));
            }

            if (appModel == null) {
                RVResourcePresetProxy resourcePresetProxy = RVProxy.get(RVResourcePresetProxy.class);
                if (resourcePresetProxy instanceof PresetAppInfoProxy) {
                    appModel = ((PresetAppInfoProxy) resourcePresetProxy).getPresetTemplateAppInfo(templateId);
                }
            }

            if (appModel == null) {
                RVLogger.e(LOG_TAG, "templateInfo not exists");
                response.errorCode = "TEMPLATEINFO_NOT_EXISTS";
                response.errorMsg = "templateId's templateInfo isn't exist";
                return response;
            }

            // The JSON round trip turns the AppModel into a TriverAppModel as new objects, so the
            // edits below do not touch the looked-up template model.
            TriverAppModel triverAppModel = JSON.parseObject(JSONObject.toJSONString(appModel), TriverAppModel.class);
            AppInfoModel appInfoModel = triverAppModel.getAppInfoModel();

            if (appInfoModel == null) {
                return response;
            }

            TemplateConfigModel templateConfig = appInfoModel.getTemplateConfig();
            // The template config must name the requested id; for example, templateId "T1"
            // requires getTemplateId to return "T1".
            if (templateConfig == null || TextUtils.isEmpty(templateConfig.getTemplateId()) ||
                    !templateConfig.getTemplateId().equals(templateId)) {
                RVLogger.e(LOG_TAG, "invalid templateInfo");
                response.errorCode = "INVALID_TEMPLATEINFO";
                response.errorMsg = "templateId don't match with cached templateInfo";
                return response;
            }

            TemplateExtModel extModel = templateConfig.getExtModel();
            // Ext is always enabled. A malformed extObj makes JSON.parseObject throw, which lands
            // in the catch below.
            extModel.setExtEnable(true);
            if (!TextUtils.isEmpty(extObj)) {
                extModel.setExtObj(JSON.parseObject(extObj));
            }

            //set seller and biz type extend infos
            JSONObject extendInfos = triverAppModel.getExtendInfos();
            // sellerId is stored as a sellerInfo map. bizType and subBizType are stored only when
            // digits-only, as Integer, so "12" becomes 12. A digit string beyond int range throws
            // and is caught below.
            if (!TextUtils.isEmpty(sellerId)) {
                Map<String, String> sellerInfo = new HashMap<>();
                sellerInfo.put(SELLER_ID_PARAM, sellerId);
                extendInfos.put(SELLER_INFO_KEY, sellerInfo);
            }
            if (!TextUtils.isEmpty(bizType) && TextUtils.isDigitsOnly(bizType)) {
                extendInfos.put(BIZ_TYPE_PARAM, Integer.valueOf(bizType));
            }
            if (!TextUtils.isEmpty(subBizType) && TextUtils.isDigitsOnly(subBizType)) {
                extendInfos.put(SUB_BIZ_TYPE_PARAM, Integer.valueOf(subBizType));
            }

            // String.replace swaps every occurrence of the template id, so with templateId "T1"
            // and app id "A9", a vhost "x-T1-y" becomes "x-A9-y".
            if (appInfoModel.getVhost().contains(templateId)) {
                appInfoModel.setVhost(appInfoModel.getVhost().replace(templateId, existedAppId));
            }
            appInfoModel.setAppId(existedAppId);
            if (!TextUtils.isEmpty(appKey)) {
                appInfoModel.setAppKey(appKey);

            }
            appInfoModel.setName(TextUtils.isEmpty(name) ? DEFAULT_NAME : name);
            appInfoModel.setLogo(TextUtils.isEmpty(logo) ? DEFAULT_LOGO_URL : logo);
            appInfoModel.setTemplateConfig(templateConfig);
            triverAppModel.setAppInfoModel(appInfoModel);
            List<TriverAppModel> successData = new ArrayList<>();
            // Both the entry and the response are marked successful, matching how the HTTP
            // channel's callers read results.
            triverAppModel.success = true;
            successData.add(triverAppModel);
            response.success = true;
            response.successData = successData;

            //the assembled app info is not cached
            appRequestParams.needCache = false;

            return response;
        }catch (Exception e){
            RVLogger.e(LOG_TAG, "get AppModel error", e);
            response.errorCode = e.getMessage();
            response.errorMsg = e.getMessage();
            return response;
        }
    }

    /**
     * Each configured name must have a non-empty value, and bizType or subBizType must also be
     * digits-only, so "1a" fails. An empty configured list passes.
     */
    private boolean hasRequiredParams(Uri uri) {
        for (String requiredUrlParam : AppInfoConfig.getRequiredUrlParams()) {
            String value = uri.getQueryParameter(requiredUrlParam);
            if (TextUtils.isEmpty(value)) {
                return false;
            }

            //check bizType/subBizType
            if ((BIZ_TYPE_PARAM.equals(requiredUrlParam) || SUB_BIZ_TYPE_PARAM.equals(requiredUrlParam)) &&
                    !TextUtils.isDigitsOnly(value)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void setChannelModel(RouterConfigModel.ChannelModel channelModel) {
        this.channelModel = channelModel;
    }

    /**
     * Returns null when no channel model has been set.
     */
    @Override
    public RouterConfigModel.GuardConfig getGuardConfig() {
        if (channelModel != null) {
            return channelModel.guardConfig;
        }
        return null;
    }
}

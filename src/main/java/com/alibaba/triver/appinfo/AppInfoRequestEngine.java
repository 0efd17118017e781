/*
 * Requests app info over the default channel alone, stamps every non-null returned model with an
 * appChannel marker, and turns a failed request into a single failure entry for the main app so
 * the caller still gets its error details. Each result is labelled "default", and needCache always
 * answers false.
 */
package com.alibaba.triver.appinfo;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.alibaba.triver.appinfo.channel.AppInfoResult;
import com.alibaba.triver.appinfo.channel.TriverAppModel;
import com.alibaba.triver.appinfo.core.AppInfoClient;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;

import java.util.ArrayList;
import java.util.List;

public class AppInfoRequestEngine implements AppInfoClient {

    private static final String LOG_TAG = "AppInfoCenter";

    @Override
    public AppInfoResult requestAppInfo(AppRequestParams appParams) {
        // The main request's first element is the main app id; without a main request it stays
        // null and only shows up in the log lines.
        String appId = null;
        if (appParams.mainRequest != null) {
            appId = appParams.mainRequest.first;
        }
        RVLogger.d(LOG_TAG, appId + " channel default start request.");
        CommonResponse<List<TriverAppModel>, JSONObject> result = new AppInfoDefaultRequestClient().requestAppInfo(appParams);
        if (result.success) {
            for (TriverAppModel triverAppModel : result.successData) {
                if (triverAppModel != null) {
                    JSONObject extendInfos = triverAppModel.getExtendInfos();
                    // A model without extend infos gets a new object attached first, so the marker
                    // written below is stored on the model itself.
                    if (extendInfos == null) {
                        extendInfos = new JSONObject();
                        triverAppModel.setExtendInfos(extendInfos);
                    }
                    extendInfos.put("appChannel", 4);
                }
            }
            return new AppInfoResult("default", result.successData);
        }
        RVLogger.d(LOG_TAG, appId + " channel default request fail.");
        // A failed request with no main request has no app id to attach the error to, so the
        // caller gets null.
        if (appParams.mainRequest == null) {
            return null;
        }
        if (!TextUtils.isEmpty(appParams.mainRequest.first)) {
            // The failure becomes one model with success false, the response's error code, message
            // and error data, and an AppInfoModel holding only the main app id.
            List<TriverAppModel> resultList = new ArrayList<>();
            TriverAppModel triverAppModel = new TriverAppModel();
            triverAppModel.success = false;
            triverAppModel.errorCode = result.errorCode;
            triverAppModel.errorMsg = result.errorMsg;
            triverAppModel.extInfo = result.errorData;
            AppInfoModel appInfoModel = new AppInfoModel();
            appInfoModel.setAppId(appParams.mainRequest.first);
            triverAppModel.setAppInfoModel(appInfoModel);
            resultList.add(triverAppModel);
            return new AppInfoResult("default", resultList);
        }
        return null;
    }

    @Override
    public boolean needCache(AppRequestParams appRequestParams) {
        return false;
    }
}

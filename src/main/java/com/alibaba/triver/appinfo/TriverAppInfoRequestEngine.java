/*
 * Decides how to fetch app info: a router-selected accelerated channel when conditions allow,
 * otherwise the default request client. Some routed requests succeed but report an error code for
 * the main app; if that code is listed in the guard config, the request is retried on a guard
 * channel. A routed request that fails outright falls back to the default client unless that
 * downgrade is switched off. A successful fallback is still labelled with the routed channel's
 * name, and a final failure becomes a single error entry for the main app.
 */
package com.alibaba.triver.appinfo;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoChannel;
import com.alibaba.triver.appinfo.channel.AppInfoDefaultRequestClient;
import com.alibaba.triver.appinfo.channel.AppInfoMtopRequestClient;
import com.alibaba.triver.appinfo.channel.AppInfoResult;
import com.alibaba.triver.appinfo.channel.AppInfoRouterChannel;
import com.alibaba.triver.appinfo.channel.HttpAppInfoChannel;
import com.alibaba.triver.appinfo.channel.RouterConfigModel;
import com.alibaba.triver.appinfo.channel.SimpleAppInfoChannel;
import com.alibaba.triver.appinfo.channel.TriverAppModel;
import com.alibaba.triver.appinfo.core.AppInfoClient;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TriverAppInfoRequestEngine implements AppInfoClient {

    private static final String LOG_TAG = "AppInfoCenter";

    @Override
    public AppInfoResult requestAppInfo(AppRequestParams appParams) {
        String oriUrl = appParams.oriUrl;
        String appId = null;
        if (appParams.mainRequest != null) {
            appId = appParams.mainRequest.first;
        }

        RouterConfigModel.ChannelModel currentChannel = null;
        // Routing needs all of these: a non-empty main app id, an online request, the router not
        // closed by config, the main process, at most one request, and no mtopDefault start flag.
        // Failing any one sends the request down the default path below.
        if (!TextUtils.isEmpty(appId)
                && !appParams.notOnline
                && !CommonUtils.closeAppInfoRouter()
                && ProcessUtils.isMainProcess()
                && !hasMultipleRequests(appParams)
                && !isMtopDefault(appParams)) {
            currentChannel =  AppInfoRouterChannel.getInstance().getChannel(appId, oriUrl);
        } else {
            currentChannel = null;
        }
        if (currentChannel != null) {
            AppInfoChannel client = createRequestClient(currentChannel);
            String channelName = currentChannel.name;
            RVLogger.d(LOG_TAG, appId + " channel " + channelName + " start request.");
            CommonResponse <List<TriverAppModel>, JSONObject> result = client.requestAppInfo(appParams);
            if (result.success) {
                // A successful call can still carry a failed entry for the main app, and that
                // entry's error code decides whether the guard channel is tried.
                String errorCode = findErrorCode(appId, result.successData);
                if (!TextUtils.isEmpty(errorCode)) {
                    //需要降级的错误码
                    RouterConfigModel.ChannelModel guardChannel = null;
                    if (client.getGuardConfig() != null && client.getGuardConfig().errorCode != null) {
                        boolean needDowngradeRequest = false;
                        int index = 0;
                        // The guard config's code list is scanned for an exact match; an unlisted
                        // code leaves guardChannel null, so the routed result is returned as it
                        // is.
                        for (; index < client.getGuardConfig().errorCode.size(); index ++) {
                            if (TextUtils.equals(client.getGuardConfig().errorCode.get(index), errorCode)) {
                                needDowngradeRequest = true;
                                break;
                            }
                        }
                        if (needDowngradeRequest) {
                            guardChannel = AppInfoRouterChannel.getInstance().getGuardChannel(client.getGuardConfig().channel);
                        }
                        if (guardChannel != null) {
                            AppInfoChannel guardClient = createRequestClient(guardChannel);
                            RVLogger.d(LOG_TAG, appId + " channel " + channelName + " request fail, guardChannel " + guardChannel.name + " request start.");
                            // The guard result replaces the routed one, so if the guard call also
                            // fails, the error details reported below come from the guard.
                            result = guardClient.requestAppInfo(appParams);
                            if (result.success) {
                                // Labelled with the routed channel's name, not the guard's.
                                return new AppInfoResult(channelName, result.successData);
                            }
                        } else {
                            //router降级配置为空
                            return new AppInfoResult(channelName, result.successData);
                        }
                    } else {
                        //router接口返回加速错误码，且没有降级配置
                        return new AppInfoResult(channelName, result.successData);
                    }
                } else {
                    //router接口返回加速通道成功
                    return new AppInfoResult(channelName, result.successData);
                }
            } else {
                //当前加速通道返回失败，且未关闭降级时，降级到默认通道请求
                if (!TROrangeController.closeCdnRequestDowngrade()) {
                    RVLogger.d(LOG_TAG, appId + channelName + " request downgrade to default, start request.");
                    // As in the guard case, on success the default client's data is returned under
                    // the routed channel's name.
                    result = new AppInfoDefaultRequestClient().requestAppInfo(appParams);
                    if (result.success) {
                        return new AppInfoResult(channelName, result.successData);
                    }
                }
            }
            // 请求失败，返回错误信息。
            RVLogger.d(LOG_TAG, appId + " channel " + channelName + " request fail.");
            // Reached when the guard or default fallback also fails, or when the downgrade is
            // switched off; result holds the last call's error.
            if (appParams.mainRequest == null) {
                return null;
            }
            if (!TextUtils.isEmpty(appParams.mainRequest.first)) {
                //Mainapp失败时，将错误信息返回出来
                List<TriverAppModel> resultList = new ArrayList<>();
                // The error entry has success false, the last response's code, message and error
                // data, and an AppInfoModel holding only the main app id.
                TriverAppModel triverAppModel = new TriverAppModel();
                triverAppModel.success = false;
                triverAppModel.errorCode = result.errorCode;
                triverAppModel.errorMsg = result.errorMsg;
                triverAppModel.extInfo = result.errorData;
                AppInfoModel appInfoModel = new AppInfoModel();
                appInfoModel.setAppId(appParams.mainRequest.first);
                triverAppModel.setAppInfoModel(appInfoModel);
                resultList.add(triverAppModel);
                return new AppInfoResult(channelName, resultList);
            }
        } else {
            // The default path handles failure the same way as the routed one, but labels every
            // result "default".
            RVLogger.d(LOG_TAG, appId + " channel default start request.");
            CommonResponse <List<TriverAppModel>, JSONObject> result = new AppInfoDefaultRequestClient().requestAppInfo(appParams);
            if (result.success) {
                return new AppInfoResult("default", result.successData);
            }
            RVLogger.d(LOG_TAG, appId + " channel " + "default" + " request fail.");
            if (appParams.mainRequest == null) {
                return null;
            }
            if (!TextUtils.isEmpty(appParams.mainRequest.first)) {
                //Mainapp失败时，将错误信息返回出来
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
        }
        // Reached on either path when a main request exists but its app id is empty.
        return null;
    }

    @Override
    public boolean needCache(AppRequestParams appRequestParams) {
        // Missing params count as cacheable; otherwise the request's own flag decides.
        if (appRequestParams == null) {
            return true;
        }
        return appRequestParams.needCache;
    }

    private boolean hasMultipleRequests(AppRequestParams appRequestParams) {
        if (appRequestParams != null) {
            JSONArray requestArray = appRequestParams.getRequests();
            // A batch of two or more requests is never routed, so multi-app requests always use
            // the default client.
            if (requestArray != null && requestArray.size() > 1) {
                return true;
            }
        }
        return false;
    }

    private boolean isMtopDefault(AppRequestParams appRequestParams) {
        // Only an explicit true under mtopDefault in the start params forces the default path.
        if (appRequestParams != null && appRequestParams.startParams != null && appRequestParams.startParams.getBoolean("mtopDefault")) {
            return true;
        }
        return false;
    }

    private AppInfoChannel createRequestClient(RouterConfigModel.ChannelModel channelModel) {
        AppInfoChannel client = null;
        // The channel type picks the client: mtop, http and simple clients get the channel model,
        // while any other type falls back to a default client without one.
        if (TextUtils.equals("mtop", channelModel.type)) {
            client = new AppInfoMtopRequestClient();
            client.setChannelModel(channelModel);
        } else if (TextUtils.equals("http", channelModel.type)) {
            client = new HttpAppInfoChannel();
            client.setChannelModel(channelModel);
        } else if (TextUtils.equals("simple", channelModel.type)) {
            client = new SimpleAppInfoChannel();
            client.setChannelModel(channelModel);
        } else {
            client = new AppInfoDefaultRequestClient();
        }
        return client;
    }

    /**
     * Finds the failed entry of the main app in the result list.
     *
     * @return errorcode
     */
    private String findErrorCode(String mainAppId, List<TriverAppModel> successList) {
        // Only the first failed entry whose app id equals the main id counts, and failures of
        // other apps in the list are ignored. A failed entry with an empty code is treated as
        // success by the caller, which tests the code with isEmpty.
        for (TriverAppModel appModel : successList) {
            if (!appModel.success && TextUtils.equals(appModel.getAppId(), mainAppId)) {
                return appModel.errorCode;
            }
        }
        return null;
    }
}

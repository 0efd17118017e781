/*
 * Contract for an app-info source: it is given its channel model, answers a request with app
 * models plus extra JSON, and exposes its guard config.
 */
package com.alibaba.triver.appinfo.channel;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;

import java.util.List;

public interface AppInfoChannel {
    CommonResponse<List<TriverAppModel>, JSONObject> requestAppInfo(AppRequestParams requestParams);

    void setChannelModel(RouterConfigModel.ChannelModel channel);

    RouterConfigModel.GuardConfig getGuardConfig();
}

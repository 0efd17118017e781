package com.alibaba.triver.appinfo.core;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * app获取之后的回调函数
 *
 */
public interface AppInfoCallback {
    /**
     * app信息返回的回调信息
     */
    void onAppInfoUpdate(String requestId, String exception, String updateResult, JSONObject appModel);

    /**
     * 获取app list的回调信息
     */
    void onAppListUpdate(String exception, List<AppModel> appModels);
}

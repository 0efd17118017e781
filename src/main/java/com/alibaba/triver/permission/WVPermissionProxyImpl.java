/*
 * Decides whether a JS API call from an embedded web view is intercepted, and returns true to
 * intercept it. An app whose appId appears in the JSON array under the wvAppWhiteList config is
 * not intercepted. Otherwise the API name is checked against a list of pass-through APIs. That
 * list comes from the wvApiList config or a built-in default, and grows when the downgrade switch
 * in the same config group is on.
 */
package com.alibaba.triver.permission;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.permission.api.proxy.EmbedWebViewJsApiPermissionProxy;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.Map;

public class WVPermissionProxyImpl implements EmbedWebViewJsApiPermissionProxy {

    @Override
    public boolean shouldInterceptJSApiCall(String apiName, Page page, String appId,
                                            String pageId, JSONObject param) {
        String wvAppWhiteList;
        String wvApiListStr;
        // 小程序白名单不拦截
        wvAppWhiteList =
            RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "wvAppWhiteList", "");
        // The config is parsed as a JSON array and compared element by element, so only an entry
        // equal to the whole appId exempts the app.
        if (!TextUtils.isEmpty(wvAppWhiteList) && JSONArray.parseArray(wvAppWhiteList).contains(appId)) {
            return false;
        }
        // 默认不拦截的API列表
        JSONArray disableApis;
        wvApiListStr = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName("triver_common_config", "wvApiList", "");
        // A configured list replaces the sixteen built-in names below entirely rather than adding
        // to them.
        if (TextUtils.isEmpty(wvApiListStr)) {
            disableApis = new JSONArray();
            disableApis.add("pushWindow");
            disableApis.add("popWindow");
            disableApis.add("switchTab");
            disableApis.add("popTo");
            disableApis.add("imageViewer");
            disableApis.add("alert");
            disableApis.add("showLoading");
            disableApis.add("hideLoading");
            disableApis.add("setTinyLocalStorage");
            disableApis.add("getTinyLocalStorage");
            disableApis.add("removeTinyLocalStorage");
            disableApis.add("clearTinyLocalStorage");
            disableApis.add("getTinyLocalStorageInfo");
            disableApis.add("getNetworkType");
            disableApis.add("postWebViewMessage");
            disableApis.add("onToWebViewMessage");
        } else {
            disableApis = JSONArray.parseArray(wvApiListStr);
        }
        //权限降级时额外不拦截的API
        if (isPermissionDowngraded()) {
            disableApis.add("postMessage");
            disableApis.add("registerWorker");
            disableApis.add("NBComponent.render");
            disableApis.add("NBComponent.remove");
            disableApis.add("NBComponent.sendMessage");
            disableApis.add("NBComponent.setData");
            disableApis.add("internalAPI");
            disableApis.add("sendMtop");
            disableApis.add("sendRemoteDebugMessage");
            disableApis.add("sendSocketMessage");
        }
        if (null != disableApis && disableApis.size() > 0) {
            int size = disableApis.size();
            for (int i = 0; i < size; i++) {
                // Matching ignores case. For example, apiName "ALERT" with no config matches
                // "alert" and returns false, while "postMessage" with the switch off matches
                // nothing and returns true.
                if (disableApis.getString(i).equalsIgnoreCase(apiName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取权限门禁降级开关
     */
    private boolean isPermissionDowngraded() {
        IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
        if (null != configProxy) {
            Map<String, String> configs = configProxy.getConfigsByGroup("triver_common_config");
            if (null != configs && !configs.isEmpty()) {
                // Only the exact string "true" turns the switch on. A missing key, an empty group
                // or a missing config proxy all read as off.
                return "true".equals(configs.get("webviewPermissionDowngrade"));
            }
        }
        return false;
    }

}

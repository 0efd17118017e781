/*
 * Builds the fixed shop-fetch mtop request from a string map of page parameters. toMap emits a set
 * of six string keys, using "" for absent values, so the same input always gives the same key set.
 * Optionally it derives shopNavi from the original page URL taken from the start params.
 */
package com.alibaba.triver.prefetch.mtop;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

import java.util.HashMap;
import java.util.Map;

public class ShopMtopRequestParam extends RequestParams {


    private static final String ORI_URL_KEY = "ori_url";

    /**
     * Must be non-null when toMap runs, because toMap reads it without a check;
     * getShopFetchVersion alone tolerates null.
     */
    private Map<String, String> paramData;

    private String originUrl;

    public ShopMtopRequestParam(String url, Bundle startParams, Map<String, String> paramData) {
        super(url, startParams);
        this.paramData = paramData;
        // Overrides whatever the superclass constructor set for api, needLogin and version.
        this.api = "mtop.taobao.wireless.shop.fetch";
        this.needLogin = true;
        this.version = getShopFetchVersion(paramData);
        // originUrl stays null unless the switch is on and start params exist.
        if (TBShopOrangeController.enableShopFetchSendShopNavi() && startParams != null) {
            originUrl = startParams.getString(ORI_URL_KEY);
        }
    }


    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> apiData = new HashMap<String, Object>();
        String shopId = paramData.get("shopId");
        String flagShip = paramData.get("flagShip");
        String sellerId = paramData.get("sellerId");
        String shopNavi = paramData.get("shop_navi");
        // The URL fallback is used only when the parameter is null or empty and the switch is on.
        if (TBShopOrangeController.enableShopFetchSendShopNavi() && TextUtils.isEmpty(shopNavi)) {
            //shopNavi string 从链接上获取
            shopNavi = TRiverUrlUtils.getShopTabKey(originUrl);
        }
        String shopOrigin = paramData.get("shop_origin");
        String features = paramData.get("features");
        String shopSourceChannel = paramData.get("shopSourceChannel");
        // Only the exact string "false" yields "false"; null or any other value gives "true".
        if ("false".equals(flagShip)) {
            apiData.put("flagShip", "false");
        } else {
            apiData.put("flagShip", "true");
        }

        // Absent values become "", so every key is present as a String, which the containsKey and
        // String checks of MtopRequestCache.isCacheMatch rely on.
        apiData.put("shopId", shopId == null ? "" : shopId);
        apiData.put("sellerId", sellerId == null ? "" : sellerId);
        apiData.put("shopNavi", shopNavi == null ? "" : shopNavi);
        // The value comes from the shop_origin parameter, not from the originUrl field.
        apiData.put("originUrl", shopOrigin == null ? "" : shopOrigin);
        apiData.put("features", features == null ? "" : features);
        apiData.put("shopSourceChannel", shopSourceChannel == null ? "" : shopSourceChannel);

        return apiData;
    }


    private String getShopFetchVersion(Map<String, String> paramData) {
        String shopFetchVersion = null;
        if (paramData != null) {
            shopFetchVersion = paramData.get("shopFetchVersion");
        }
        // A null or empty shopFetchVersion falls back to "3.0".
        return TextUtils.isEmpty(shopFetchVersion) ? "3.0" : shopFetchVersion;
    }
}

package com.alibaba.triver.kit.api.utils;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;

/**
 * Helpers about the launch URL of a mini-app, in particular shop URLs.
 */
public class TRiverUrlUtils {

    /** The start param holding the URL the app was opened with. */
    private static final String KEY_ORI_URL = "ori_url";

    /** The query parameter naming the shop tab ("shopindex", "allitems"...). */
    private static final String KEY_SHOP_NAVI = "shop_navi";

    /**
     * A shop URL names the shop it opens.
     */
    public static boolean isShop(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            // getQueryParameter throws on an opaque URI, so that case is turned away first.
            if (uri.isOpaque()) {
                return false;
            }
            // Either spelling of the shop id counts; an empty value does not.
            return !TextUtils.isEmpty(uri.getQueryParameter("shopId"))
                    || !TextUtils.isEmpty(uri.getQueryParameter("shop_id"));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isShop(Bundle startParams) {
        if (startParams == null) {
            return false;
        }
        // An explicit isShop=true start param counts even when the URL names no shop.
        return "true".equals(startParams.getString("isShop")) || isShop(getUrl(startParams));
    }

    public static boolean isShop(App app) {
        return app != null && isShop(app.getStartParams());
    }

    public static String getUrl(Bundle startParams) {
        return startParams == null ? null : startParams.getString(KEY_ORI_URL);
    }

    public static String getShopTabKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            return uri.isOpaque() ? null : uri.getQueryParameter(KEY_SHOP_NAVI);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getShopTabKey(App app) {
        return app == null ? null : getShopTabKey(getUrl(app.getStartParams()));
    }

    /**
     * The query string (still encoded) of the URL the app was opened with, or null.
     */
    public static String getUrlParams(App app) {
        String url = app == null ? null : getUrl(app.getStartParams());
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            // Still encoded: %20 stays %20, so callers decode it.
            return uri.isOpaque() ? null : uri.getEncodedQuery();
        } catch (Exception e) {
            return null;
        }
    }
}

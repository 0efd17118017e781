/*
 * Opens a mini app as a brand zone by building a launch URI and a start-parameter bundle and
 * handing both to Triver.openApp. openBrandZone fills defaults and brand-zone entries into the
 * query bundle and may rewrite appInfo's "param" from its "extraData". It then goes through
 * openBrandZoneInternal, which combines buildBrandZoneUri and buildOpenParams. openBrandZonePage
 * is a separate, shorter path that builds its own URI and bundle from an appId alone, and both
 * paths may start loading-resource preloading before the launch.
 */
package com.alibaba.triver.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.container.LoadingResourcePreloader;
import com.alibaba.triver.kit.api.orange.TROrangeController;

public class BrandZoneLauncher {
    public static Uri buildBrandZoneUri(Context context, String referAppId, Bundle launchParams, Bundle openParams, JSONObject appInfo, String appId, String query) {
        // Returns null, which openBrandZoneInternal turns into false, when appId or referAppId is
        // empty or context or openParams is null; openParams is read only for its
        // "deleteFileWhenExit" flag.
        if (TextUtils.isEmpty(appId) || openParams == null || context == null || TextUtils.isEmpty(referAppId)) {
            return null;
        }

        // build uri
        String host = "m.miniapp.example";
        final Uri.Builder builder = Uri.parse("https://"+host).buildUpon()
                .appendQueryParameter("_ariver_appid", appId);
        if (launchParams != null && launchParams.containsKey("spm_ori")) {
            builder.appendQueryParameter("spm_ori", launchParams.getString("spm_ori", ""));
        }
        // nbsn, nbsource and nbsv are added only when appInfo has a non-empty envVersion and
        // openParams sets deleteFileWhenExit to true.
        if (appInfo != null && !appInfo.isEmpty()) {
            String envVersion = appInfo.getString("envVersion");
            if (!TextUtils.isEmpty(envVersion)) {
                boolean shouldClean = openParams.getBoolean("deleteFileWhenExit", false);
                if (shouldClean) {
                    String nbsn;
                    String nbsource;
                    // develop maps to DEBUG, trial to TRIAL, examine to REVIEW and anything else
                    // to ONLINE; nbsource is "online" only for ONLINE, so "trial" gives nbsn=TRIAL
                    // and nbsource=debug.
                    if ("develop".equals(envVersion)) {
                        nbsn = "DEBUG";
                    } else if ("trial".equals(envVersion)) {
                        nbsn = "TRIAL";
                    } else if ("examine".equals(envVersion)) {
                        nbsn = "REVIEW";
                    } else {
                        nbsn = "ONLINE";
                    }
                    if ("ONLINE".equals(nbsn)) {
                        nbsource = "online";
                    } else {
                        nbsource = "debug";
                    }
                    String nbsv = appInfo.getString("version");
                    builder.appendQueryParameter("nbsn", nbsn);
                    builder.appendQueryParameter("nbsource", nbsource);
                    builder.appendQueryParameter("nbsv", nbsv);
                }
            }
        }
        Uri uri = builder.build();
        // add query
        if (!TextUtils.isEmpty(query)) {
            // The query is concatenated onto the built URI string, so it is kept exactly as given
            // instead of being encoded like the builder's parameters.
            uri = Uri.parse(uri.toString() + "&query=" + query);
        }
        return uri;
    }

    /**
     * Later puts win: appInfo's "param" object is copied first, then page, referAppId, referToken,
     * transition and superSplash overwrite same-named keys, and bundleFromQuery overwrites
     * everything else.
     */
    public static Bundle buildOpenParams(JSONObject appInfo, String referAppId, long referToken, String page, String transition, String superSplash, Bundle bundleFromQuery) {
        Bundle openParams = new Bundle();
        if (appInfo != null && !appInfo.isEmpty() && appInfo.containsKey("param")) {
            openParams.putAll(JSONUtils.toBundle(appInfo.getJSONObject("param")));
        }
        openParams.putString("page", page);
        openParams.putString("referAppId", referAppId);
        openParams.putLong("referToken", referToken);
        openParams.putString("transition", transition);
        openParams.putString("superSplash", superSplash);
        if (null != bundleFromQuery){
            openParams.putAll(bundleFromQuery);
        }
        return openParams;
    }

    private static boolean openBrandZoneInternal(Context context, String referAppId, long referToken, Bundle launchParams, Bundle openParams, JSONObject appInfo, String appId, String page, String query, final String transition, String superSplash, String extraQuery, Bundle paramsFromQuery) {
        Uri uri = buildBrandZoneUri(context, referAppId, launchParams, openParams, appInfo, appId, query);
        if (uri == null) {
            return false;
        }
        // The bundle passed to openApp is built fresh from appInfo and the query bundle;
        // openParams itself is not passed on.
        Bundle orangeParams = buildOpenParams(appInfo, referAppId, referToken, page, transition, superSplash, paramsFromQuery);

        //处理增加triverOverParams参数
        Bundle overlayBundle = launchParams.getBundle("triverOverParams");
        // When launchParams has no "triverOverParams" entry, getBundle yields null and null is
        // stored under that key.
        orangeParams.putBundle("triverOverParams", overlayBundle);

        if (!TextUtils.isEmpty(extraQuery)) {
            // extraQuery is raw query text joined with "&", e.g. "a=1&b=2", placed after any
            // "query" parameter.
            uri = Uri.parse(uri.toString() + "&" + extraQuery);
        }
        Triver.openApp(context, uri, orangeParams);
        return true;
    }

    public static boolean openBrandZone(Context context, String referAppId, long referToken, Bundle launchParams, Bundle openParams, JSONObject appInfo, String appId, String page, String query, String transition, JSONObject loading, String superSplash, String extraQuery, Bundle paramsFromQuery) {
        // When the caller supplies a bundle, the entries below are written into that same bundle
        // rather than a copy.
        Bundle startParamFromQuery = paramsFromQuery;
        if(null == startParamFromQuery) {
            startParamFromQuery = new Bundle();
        }
        if(TextUtils.isEmpty(superSplash)) {
            superSplash = "YES";
        }

        //强制子进程
        if(!TROrangeController.brandZoneInMainProcess()){
            // The flag travels in the query bundle, which buildOpenParams copies last, so it
            // overrides any same-named key from appInfo's "param".
            startParamFromQuery.putString("_sub_process", "true");
        }

        // 品牌页专用chInfo
        startParamFromQuery.putString("chInfo", "brandzone_private");

        if (loading != null && !loading.isEmpty()) {
            String loadingImageUrl = loading.getString("loadingImage");
            String loadingName = loading.getString("loadingLogo");
            Bundle temp = new Bundle();
            temp.putString("loadingImage", loadingImageUrl);
            temp.putString("loadingLogo", loadingName);
            // Preloading starts before the app opens using only the image and logo values, while
            // the whole loading object goes into the start bundle as JSON under "loadingParams".
            LoadingResourcePreloader.getInstance().preload(context, temp);
            startParamFromQuery.putString("loadingParams", loading.toJSONString());
        }

        // extraData 作为 referrerInfo 放入启动参数
        JSONObject extraData = appInfo.getJSONObject("extraData");
        // Any extraData replaces appInfo's "param" with {referrerInfo: {extraData, appId:
        // referAppId}}, changing the caller's object; buildOpenParams then copies it into the
        // start bundle.
        if (null != extraData){
            JSONObject promotionCode = new JSONObject();
            JSONObject referrerInfo = new JSONObject();
            referrerInfo.put("extraData", extraData);
            referrerInfo.put("appId", referAppId);
            promotionCode.put("referrerInfo", referrerInfo);
            appInfo.put("param", promotionCode);
        }
        return openBrandZoneInternal(context, referAppId, referToken, launchParams, openParams, appInfo, appId, page, query, transition, superSplash, extraQuery, startParamFromQuery);
    }

    public static boolean openBrandZonePage(Context context, String appId, String page, String query, String transition, JSONObject loading, String superSplash, String extraQuery, Bundle paramsFromQuery) {
        // Unlike openBrandZone, this path needs no referAppId or appInfo, and it returns true
        // whenever appId and context are present.
        if (TextUtils.isEmpty(appId) || context == null) {
            return false;
        }
        Bundle startParamFromQuery = paramsFromQuery;
        if(null == startParamFromQuery) {
            startParamFromQuery = new Bundle();
        }

        // build uri
        String host = "m.miniapp.example";
        final Uri.Builder builder = Uri.parse("https://"+host).buildUpon()
                .appendQueryParameter("_ariver_appid", appId);
        if (!TextUtils.isEmpty(query)) {
            // Here the query goes through the builder and is encoded, unlike the concatenation in
            // buildBrandZoneUri.
            builder.appendQueryParameter("query", query);
        }

        Bundle openParams = new Bundle();
        openParams.putString("page", page);
        if(TextUtils.isEmpty(transition)) {
            // transition defaults to "drop" here, while openBrandZone passes an empty transition
            // through unchanged.
            transition = "drop";
        }
        openParams.putString("transition", transition);
        if(TextUtils.isEmpty(superSplash)) {
            superSplash = "YES";
        }
        openParams.putString("superSplash", superSplash);

        // 品牌页专用chInfo
        openParams.putString("chInfo", "brandzone_private");

        //强制子进程
        if(!TROrangeController.brandZoneInMainProcess()){
            openParams.putString("_sub_process", "true");
        }

        if (loading != null && !loading.isEmpty()) {
            String loadingImageUrl = loading.getString("loadingImage");
            String loadingName = loading.getString("loadingLogo");
            Bundle temp = new Bundle();
            temp.putString("loadingImage", loadingImageUrl);
            temp.putString("loadingLogo", loadingName);
            LoadingResourcePreloader.getInstance().preload(context, temp);
            startParamFromQuery.putString("loadingParams", loading.toJSONString());
        }

        // Copied last, so entries in paramsFromQuery override the page, transition, superSplash,
        // chInfo and _sub_process values set above.
        openParams.putAll(startParamFromQuery);

        Uri uri = builder.build();
        if (!TextUtils.isEmpty(extraQuery)) {
            uri = Uri.parse(uri.toString() + "&" + extraQuery);
        }
        Triver.openApp(context, uri, openParams);
        return true;
    }
}

/*
 * Decides which installed shop app can take the page and launches it with an explicit intent,
 * reporting each outcome through the callback once and then returning. openUrl first works out the
 * target and the fall-back URL, then checks whether the app is installed and may switch to the
 * main app. It builds the intent with the ttid and app key from ALPTBLinkPartnerSDK and starts it
 * only after the package manager shows an activity can handle it. The application stored by
 * ALPTBLinkPartnerSDK.init is the context when the caller passes none.
 */
package com.alibaba.alibclinkpartner.smartlink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alibclinkpartner.linkpartner.ALPTBLinkPartnerSDK;
import com.alibaba.alibclinkpartner.smartlink.callback.ALPSmartLinkCallback;
import com.alibaba.alibclinkpartner.smartlink.config.ALSLUri;
import com.alibaba.fastjson.JSON;

/**
 * Launches the target shop app with the page URL. When it can't, the callback gets the fall-back
 * URL, and the caller degrades as the uri's degradeType says.
 */
public class ALSLSmartLinkSDK {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NOT_INSTALLED = 310;
    public static final int CODE_NO_PAGE = 311;

    public static void openUrl(Context context, ALSLUri uri, ALPSmartLinkCallback callback) {
        // An empty target means the main app; for example, target "" becomes "taobao", which
        // packageOf maps to "com.taobao.taobao".
        String target = TextUtils.isEmpty(uri.target) ? "taobao" : uri.target;
        // The literal string "null" also counts as no fall-back page, so degradeH5Url "null"
        // reports uri.url itself as the fall-back URL.
        String degradeUrl = TextUtils.isEmpty(uri.degradeH5Url) || "null".equals(uri.degradeH5Url) ? uri.url : uri.degradeH5Url;
        if (context == null) {
            context = ALPTBLinkPartnerSDK.application;
        }
        if (context == null) {
            callback.getLinkUrl(false, target, degradeUrl, CODE_NOT_INSTALLED);
            return;
        }
        String packageName = TextUtils.isEmpty(uri.packageName) ? packageOf(target) : uri.packageName;
        // The switch happens only when the fall-back setting is on and the wanted app is not
        // already the main one; an explicit uri.packageName is then replaced too.
        if (!installed(context, packageName) && ALPTBLinkPartnerSDK.isSupportJumpFailedOpenTaobao() && !"taobao".equals(target)) {
            target = "taobao";
            packageName = packageOf(target);
        }
        // Checked again after a possible switch, so a missing main app also ends here with 310.
        if (!installed(context, packageName)) {
            callback.getLinkUrl(false, target, degradeUrl, CODE_NOT_INSTALLED);
            return;
        }
        Intent intent = new Intent(uri.action, Uri.parse(uri.url));
        intent.setPackage(packageName);
        intent.putExtra("module", uri.module);
        intent.putExtra("backURL", uri.backUrl);
        intent.putExtra("bcFlSrc", uri.bcFlSrc);
        intent.putExtra("ttid", ALPTBLinkPartnerSDK.getTTID());
        intent.putExtra("appkey", ALPTBLinkPartnerSDK.getAppKey());
        intent.putExtra("extraParam", JSON.toJSONString(uri.extraParam));
        // A context that is not an Activity, such as the application, can only start an activity
        // in a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Checking resolution first turns a missing handler into code 311 before startActivity is
        // tried.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.getLinkUrl(false, target, degradeUrl, CODE_NO_PAGE);
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            callback.getLinkUrl(false, target, degradeUrl, CODE_NO_PAGE);
            return;
        }
        callback.getLinkUrl(true, target, uri.url, CODE_SUCCESS);
    }

    /**
     * Only "tmall" and "taobao" map to packages; any other target gives "", which installed()
     * reports as not installed.
     */
    private static String packageOf(String target) {
        if ("tmall".equals(target)) {
            return "com.tmall.wireless";
        }
        return "taobao".equals(target) ? "com.taobao.taobao" : "";
    }

    /**
     * getPackageInfo throws when the package is absent; that and any other failure read as not
     * installed.
     */
    private static boolean installed(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}

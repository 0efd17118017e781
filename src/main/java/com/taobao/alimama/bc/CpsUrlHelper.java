/*
 * Recognises ad links by their query parameters and makes a click id for them. appendClickId
 * returns the URL with a clickid parameter added, and generateClickId returns the id alone. Both
 * skip links that already carry clickid or ali_trackid, and both accept only etype=2 with a
 * non-empty eurl. Each outcome is reported through EventLogger and UtLogger. buildClickId puts the
 * id together from the eads value, a CRC32 of the device utdid cached in DeviceIds, the current
 * time and a random number.
 */
package com.taobao.alimama.bc;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.alimama.bc.info.AppInfo;
import com.taobao.alimama.bc.util.DeviceIds;
import com.taobao.alimama.bc.util.EventLogger;
import com.taobao.alimama.bc.util.UtLogger;
import com.ut.device.UTDevice;

import java.util.Random;
import java.util.zip.CRC32;

public final class CpsUrlHelper {
    /**
     * Used as the eads part of the click id when the URL has no eads parameter or an empty one.
     */
    private static final String DEFAULT_ADS = "CPS";

    //////////////////////////////////////////////////////////////////////
    // 淘宝联盟要求的cps参数

    private static final String KEY_CLICKID = "clickid";
    private static final String KEY_ALI_TRACKID = "ali_trackid";

    private static final String KEY_ETYPE = "etype";
    private static final String KEY_EURL = "eurl";
    private static final String KEY_EADS = "eads";
    private static final String KEY_EPID = "epid"; //代表CPS广告物料对应的调用方的pid


    ///////////////////////////////////////////////////////////////////
    //单例创建


    private static CpsUrlHelper instance() {
        return CpsUrlHelper.Holder.INSTANCE;
    }

    public static final class Holder {
        public static volatile CpsUrlHelper INSTANCE = new CpsUrlHelper();

        @SuppressWarnings("unused")
        private Holder() {
        }
    }

    /**
     * 给联盟的广告URL添加clickid，判断是否是联盟，如果是直接生成clickid并且追加到URL。如果已经存在clickid或者不是联盟广告，直接返回原URL数据。
     *
     * @param originUrl 原始URL数据
     * @return 原始URL数据或者以及添加了clickid的URL
     */
    public static String appendClickId(String originUrl) {
        // Null or empty input comes back as is, with nothing logged.
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }

        String transformUrl = originUrl;
        try {
            Uri oldUri = Uri.parse(originUrl);
            // getQueryParameter throws for opaque URIs such as mailto:x, so non-hierarchical URLs
            // skip every check and come back unchanged without logging.
            if (oldUri.isHierarchical()) {
                String clickId = oldUri.getQueryParameter(KEY_CLICKID);
                String trackId = oldUri.getQueryParameter(KEY_ALI_TRACKID);
                // A link that already carries either tracking parameter counts as handled; it is
                // logged as handle_url_error and returned untouched.
                if (!TextUtils.isEmpty(clickId)
                        || !TextUtils.isEmpty(trackId)) {
                    EventLogger.logStep("handle_url_error", "clickid=" + clickId + ",ali_trackid=" + trackId);
                    UtLogger.trackEvent("handle_url_error", "clickid=" + clickId, "ali_trackid=" + trackId, "url=" + originUrl);
                    return originUrl;
                }

                String etype = oldUri.getQueryParameter(KEY_ETYPE);
                String eurl = oldUri.getQueryParameter(KEY_EURL);
                // Only an etype of exactly "2" with a non-empty eurl qualifies; anything else logs
                // cps_eurl_error and keeps the original URL.
                if ("2".equals(etype) && !TextUtils.isEmpty(eurl)) {
                    String eads = oldUri.getQueryParameter(KEY_EADS);
                    if (TextUtils.isEmpty(eads)) {
                        eads = DEFAULT_ADS;
                    }
                    String epid = oldUri.getQueryParameter(KEY_EPID);
                    // The id is built once, before the URL is rewritten, so the value appended to
                    // the URL is the same one that is logged.
                    String generateClickID = buildClickId(eads);

                    if (!TextUtils.isEmpty(originUrl)) {
                        Uri uri = Uri.parse(originUrl);
                        if (uri.isHierarchical()) {
                            String oldClickId = uri.getQueryParameter(KEY_CLICKID);
                            if (TextUtils.isEmpty(oldClickId)) {
                                Uri.Builder uriB = uri.buildUpon();
                                String path = uri.getPath();
                                // When the URL has no path, an empty segment is appended first, so
                                // the builder writes a path ahead of the new query parameter.
                                if (path == null || path.length() == 0) {
                                    uriB.appendPath("");
                                }

                                transformUrl = uriB.appendQueryParameter(KEY_CLICKID, generateClickID).build().toString();
                            } else {
                                // Swaps the literal text clickid=old in the original string
                                // instead of rebuilding the query.
                                transformUrl = originUrl.replace(String.format("%s=%s", KEY_CLICKID, oldClickId),
                                        String.format("%s=%s", KEY_CLICKID, generateClickID));
                            }
                        }
                    }
                    EventLogger.logStep("cps_click_success", "aurl=" + originUrl, "clickid=" + generateClickID, "epid=" + epid, "eurl=" + transformUrl);
                    UtLogger.trackEvent("cps_click_success", "aurl=" + originUrl, "clickid=" + generateClickID, "epid=" + epid, "eurl=" + transformUrl);

                    transformUrl = transformUrl != null ? transformUrl : originUrl;
                } else {
                    EventLogger.logStep("cps_eurl_error", "etype=" + etype + ",eurl=" + eurl);
                    UtLogger.trackEvent("cps_eurl_error", "url=" + originUrl);
                    transformUrl = originUrl;
                }
            }
        } catch (Exception e) {
            // Any exception from parsing, building the id or rewriting is logged as
            // parse_url_error, and the original URL is returned instead of propagating the
            // exception.
            EventLogger.logStep("parse_url_error", "e=" + e.getMessage(), "url=" + originUrl);
            UtLogger.trackEvent("parse_url_error", "e=" + e.getMessage(), "url=" + originUrl);
            transformUrl = originUrl;
        }
        return transformUrl;
    }

    /**
     * 生成clickid, 判断是否是联盟，如果是生成clickid。
     *
     * @param url 原始URL数据
     * @return 生成的clickid，不是联盟广告或者解析失败时返回null
     */
    public static String generateClickId(String url) {
        // Returns null for empty input, an already tagged link, a non-qualifying etype or eurl, or
        // any exception. A non-hierarchical URL also yields null, because clickId is never
        // assigned for it.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String clickId = null;
        try {
            Uri uri = Uri.parse(url);
            if (uri.isHierarchical()) {
                String oldClickId = uri.getQueryParameter(KEY_CLICKID);
                String trackId = uri.getQueryParameter(KEY_ALI_TRACKID);
                if (!TextUtils.isEmpty(oldClickId)
                        || !TextUtils.isEmpty(trackId)) {
                    EventLogger.logStep("handle_url_error", "clickid=" + oldClickId + ",ali_trackid=" + trackId);
                    UtLogger.trackEvent("handle_url_error", "clickid=" + oldClickId, "ali_trackid=" + trackId, "url=" + url);
                    return null;
                }

                String etype = uri.getQueryParameter(KEY_ETYPE);
                String eurl = uri.getQueryParameter(KEY_EURL);
                if ("2".equals(etype) && !TextUtils.isEmpty(eurl)) {
                    String eads = uri.getQueryParameter(KEY_EADS);
                    if (TextUtils.isEmpty(eads)) {
                        eads = DEFAULT_ADS;
                    }

                    String epid = uri.getQueryParameter(KEY_EPID);
                    // The success log carries no eurl entry because no URL is rebuilt here.
                    clickId = buildClickId(eads);

                    EventLogger.logStep("cps_click_success", "aurl=" + url, "clickid=" + clickId, "epid=" + epid);
                    UtLogger.trackEvent("cps_click_success", "aurl=" + url, "clickid=" + clickId, "epid=" + epid);
                } else {
                    EventLogger.logStep("cps_eurl_error", "etype=" + etype + ",eurl=" + eurl);
                    UtLogger.trackEvent("cps_eurl_error", "url=" + url);
                    return null;
                }
            }
        } catch (Exception e) {
            EventLogger.logStep("parse_url_error", "e=" + e.getMessage(), "url=" + url);
            UtLogger.trackEvent("parse_url_error", "e=" + e.getMessage(), "url=" + url);
            return null;
        }
        return clickId;
    }


    /**
     * Joins A22_, eads and an underscore, then the device prefix, System.currentTimeMillis() and a
     * random 0 to 9999 as decimal text with no separators or padding, so the length varies.
     * Example: eads CPS, prefix 123, time 1000 and random 7 give A22_CPS_12310007.
     */
    private static String buildClickId(String eads) {
        String appIdentify = "A22_" + eads + "_";
        // 设备标识取utdid的CRC32，只计算一次
        if (DeviceIds.idPrefix == null) {
            CRC32 crc32 = new CRC32();
            // The utdid is fetched only when it is not set yet and an Application can be resolved.
            // If utdid is still null, getBytes throws, and the calling method's catch turns that
            // into its failure result.
            if (DeviceIds.utdid == null && AppInfo.getApplication() != null) {
                DeviceIds.utdid = UTDevice.getUtdid(AppInfo.getApplication());
            }
            crc32.update(DeviceIds.utdid.getBytes());
            DeviceIds.idPrefix = String.valueOf(crc32.getValue());
        }

        return appIdentify + (DeviceIds.idPrefix + System.currentTimeMillis() + new Random().nextInt(10000));
    }
}

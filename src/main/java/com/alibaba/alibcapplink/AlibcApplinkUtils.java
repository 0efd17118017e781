/*
 * Builds the smart-link request URI from an option map plus the shared trade context. It fills in
 * the back URL, degrade mode, module, an item or shop id taken from the URL, link code, tracking
 * and taoke parameters, target app, and fixed action and source values. Tracking entries are put
 * after the id and link code, so a tracking key with the same name replaces them.
 */
package com.alibaba.alibcapplink;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alibclinkpartner.smartlink.config.ALSLUri;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.security.AlibcSecurityGuard;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.Map;
import java.util.Objects;

public class AlibcApplinkUtils {

    private static final String LOG_TAG = "";

    /**
     * Returns an empty string when no show params are set in the trade context.
     */
    public static String getBackUrl() {
        AlibcShowParams showParams = AlibcTradeContext.getInstance().showParams;
        if (showParams != null) {
            return showParams.getBackUrl();
        }
        return "";
    }

    static ALSLUri buildUri(Context context, String url, Map<String, Object> params) {
        ALSLUri uri = new ALSLUri();

        uri.backUrl = getBackUrl();
        // String.valueOf on a missing key gives the text "null" rather than an empty string.
        uri.degradeH5Url = String.valueOf(params.get("degradeH5Url"));
        String degradeType = String.valueOf(params.get("degradeType"));
        // Values other than H5, Download and NONE leave degradeType at whatever ALSLUri sets by
        // default.
        if ("H5".equals(degradeType)) {
            uri.degradeType = ALSLUri.ALSLdegradeType.H5;
        } else if ("Download".equals(degradeType)) {
            uri.degradeType = ALSLUri.ALSLdegradeType.Download;
        } else if ("NONE".equals(degradeType)) {
            uri.degradeType = ALSLUri.ALSLdegradeType.NONE;
        }
        uri.module = String.valueOf(params.get("module"));

        String type = String.valueOf(params.get("module"));
        // The id is looked up only for detail and shop modules; other modules get no id entry.
        String id = extractIdFromUrl(url, type);
        if ("detail".equals(type)) {
            uri.extraParam.put("itemId", id);
        } else if ("shop".equals(type)) {
            uri.extraParam.put("shopId", id);
        }
        // AlibcApplink.openUrl always puts bcLinkCode before calling here.
        String bcLinkCode = String.valueOf(params.get("bcLinkCode"));
        if (!TextUtils.isEmpty(bcLinkCode)) {
            uri.extraParam.put("bcLinkCode", bcLinkCode);
        }
        // Only non-empty keys and values are copied, and they overwrite any earlier extra entry of
        // the same name.
        AlibcTradeContext alibcTradeContext = AlibcTradeContext.getInstance();
        if (alibcTradeContext != null) {
            Map<String, String> trackParams = alibcTradeContext.trackParams;
            if (trackParams != null) {
                for (Map.Entry<String, String> entry : trackParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        uri.extraParam.put(key, value);
                    }
                }
            }
        }
        uri.extraParam.put("sdk_version", "5.0.1.9");

        AlibcProtocolUtils.buildTaokeParams(AlibcTradeContext.getInstance().taokeParams, uri.extraParam);

        // Objects.toString with a default turns a missing clientType into an empty string, leaving
        // the target empty.
        String target = Objects.toString(params.get("clientType"), "");
        if (TextUtils.isEmpty(target)) {
            uri.target = "";
        } else {
            uri.target = target;

            // taobaolite falls back to an empty target when verifyAppInstalled reports that app as
            // absent.
            if ("taobaolite".equals(uri.target)) {
                if (!AlibcProtocolUtils.verifyAppInstalled(context, "")) {
                    uri.target = "";
                }
            }
        }

        uri.packageName = "";
        uri.action = "com.taobao.open.intent.action.GETWAY";
        uri.url = url;
        uri.bcFlSrc = "bc_ultimate_android";
        return uri;
    }

    /**
     * For detail, takes the id query parameter through resolveItemId; for shop, takes shop_id as
     * is. Returns an empty string for other types, a missing parameter or a parse error; for
     * example, detail with a query of id=123 gives "123".
     */
    private static String extractIdFromUrl(String url, String type) {
        String idString = "";
        if ("detail".equals(type)) {
            try {
                Uri uri = Uri.parse(url);
                String queryParameter = uri == null ? "" : uri.getQueryParameter("id");
                String id = AlibcApplinkUtils.resolveItemId(queryParameter);
                if (!TextUtils.isEmpty(id)) {
                    idString = id;
                }
            } catch (Exception e) {
                AlibcLogger.e(LOG_TAG, "" + e.getMessage());
            }
        } else if ("shop".equals(type)) {
            try {
                Uri uri = Uri.parse(url);
                String queryParameter = uri == null ? "" : uri.getQueryParameter("shop_id");
                if (!TextUtils.isEmpty(queryParameter)) {
                    idString = queryParameter;
                }
            } catch (Exception e) {
                AlibcLogger.e(LOG_TAG, "" + e.getMessage());
            }
        }
        return idString;
    }

    /**
     * 解码加密串的ID
     */
    public static String resolveItemId(String itemId) {
        // Purely numeric ids are returned unchanged. Others are passed to analyseItemId, and if it
        // throws, returns null or returns 0, the input is returned as given. Null or empty input
        // yields an empty string.
        if (!TextUtils.isEmpty(itemId)) {
            if (itemId.matches("^\\d+$")) {
                return itemId;
            } else {
                Long id = 0L;
                try {
                    id = AlibcSecurityGuard.getInstance().analyseItemId(itemId);
                } catch (Exception e) {
                    AlibcLogger.e(LOG_TAG, "" + itemId + "" + e.getMessage());
                }
                if (id == null || id == 0) {
                    return itemId;
                }
                return String.valueOf(id);
            }
        }
        return "";
    }
}

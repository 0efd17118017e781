/*
 * Helpers for the preload path. loadPluginPackages parses a plugin's tar into memory and stores it
 * in a static per-app cache, which getCachedResourceText later reads as UTF-8 text. getMiniConfig
 * pulls the mini config JSON from AlibcConfigService, and isAppKeyAllowed uses it to gate features
 * by the host app key. mergeQueryParams folds a link's query pairs into a mini-program URI,
 * nesting them inside its page or query parameter when present, and normalizeItemId turns a
 * non-numeric item id into a number when the security guard can.
 */
package com.alibaba.alibctriver.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.MiscDO;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.security.AlibcSecurityGuard;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PreloadUtils {

    private static final String logTag = "a";
    /**
     * Maps a plugin app id to its parsed resources, in a ConcurrentHashMap so writes and reads
     * from different threads need no extra locking. Nothing here removes entries, and a later
     * successful load for the same app id replaces the earlier map.
     */
    private static Map<String, Map<String, Resource>> packageCache = new ConcurrentHashMap<>();

    //load动态插件代码包
    public static void loadPluginPackages(String appId, String pluginPath) {
        // An empty path, or a path listFiles cannot list (missing or not a directory), leaves the
        // cache untouched.
        if (TextUtils.isEmpty(pluginPath)) {
            return;
        }
        File pluginDir = new File(pluginPath);
        File[] files = pluginDir.listFiles();
        if (null == files) {
            return;
        }
        for (File file : files) {
            // Only the first file whose name ends in "tar" is read; the loop breaks after it even
            // when parsing failed or produced nothing.
            if (file.getName().endsWith("tar")) {
                String path = file.getAbsolutePath();
                ParseContext parseContext = new ParseContext();
                parseContext.packagePath = path;
                Map<String, Resource> resourceMap = new HashMap<>();
                try {
                    PackageParseUtils.fastReadTarIntoMemory(resourceMap, path, parseContext);
                } catch (IOException e) {
                    AlibcLogger.e(logTag, "parse plugin tar exception: " + e.getMessage());
                }
                // An empty map is not stored, so a failed parse keeps any earlier entry for this
                // app id.
                if (resourceMap.size() > 0) {
                    packageCache.put(appId, resourceMap);
                }
                break;
            }
        }
    }

    //格式化itemId
    public static String normalizeItemId(String itemId) {
        // Empty or null input returns an empty string.
        if (!TextUtils.isEmpty(itemId)) {
            //如果是数字
            if (itemId.matches("^\\d+$")) {
                return itemId;
            }
            Long itemIdLong = 0L;
            try {
                // A result of zero, a null or an exception keeps the original text, so non-empty
                // input always gives back non-empty output; "123" is returned as is above.
                itemIdLong = AlibcSecurityGuard.getInstance().analyseItemId(itemId);
            } catch (Exception e) {
               AlibcLogger.e(logTag, "入参itemId=" + itemId + ", 异常：" + e.getMessage());
            }
            return (null == itemIdLong || itemIdLong == 0L) ? itemId : String.valueOf(itemIdLong);
        }
        return "";
    }

    //读缓存
    public static String getCachedResourceText(String appId, String componentKey) {
        // Returns null when the app has no cached package, the key is absent, the bytes are null
        // or reading them throws; otherwise the bytes decoded as UTF-8.
        Map<String, Resource> resourceMap = packageCache.get(appId);
        if (null == resourceMap) {
            return null;
        }
        Resource resource = resourceMap.get(componentKey);
        if (null != resource) {
            try {
                byte[] bytes = resource.getBytes();
                if (null != bytes) {
                    return new String(bytes, Charset.forName("UTF-8"));
                }
            } catch (Exception e) {
               AlibcLogger.e(logTag, e.getMessage());
            }
        }
        return null;
    }

    /**
     * Null when there is no config or misc section, or when reading throws; exceptions are logged,
     * not thrown.
     */
    public static JSONObject getMiniConfig() {
        try {
            ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
            if (null != configDO) {
                MiscDO miscDO = configDO.getMisc();
                if (null != miscDO) {
                    return miscDO.getMiniConfJson();
                }
            }
        } catch (Exception e) {
           AlibcLogger.e(logTag, "data parse exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * With no mini config the answer is false; with config but no array under openItem it is true
     * for every app key; with an array it is true only when the host app key equals one of its
     * entries. Example: array ["k1","k2"] with key "k2" gives true, with key "k3" false.
     */
    public static boolean isAppKeyAllowed(String openItem) {
        String appKey = AlibcTradeCommon.getAppKey();
        boolean ret = false;
        JSONObject miniConfig = getMiniConfig();
        if (null != miniConfig) {
            ret = true;
            JSONArray arr = miniConfig.getJSONArray(openItem);
            if (null != arr) {
                ret = false;
                for (int i = 0; i < arr.size(); i++) {
                    if (appKey.equals(arr.getString(i))) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Merges key=value pairs from miniLinkUrlQuery into miniUri's query and returns the rebuilt
     * URI. An empty link query or any exception returns miniUri as it was. Link pairs overwrite
     * existing keys of the same name, which keep their position.
     */
    public static Uri mergeQueryParams(Uri miniUri, String miniLinkUrlQuery) {
        if (TextUtils.isEmpty(miniLinkUrlQuery)) {
            return miniUri;
        }
        String[] miniLinkUrlSegments = miniLinkUrlQuery.split("&");
        if (null == miniLinkUrlSegments) return miniUri;
        try {
            // query1Map holds miniUri's top-level query, query2Map the pairs nested inside its
            // page or query parameter; LinkedHashMap keeps insertion order.
            Map<String, String> query1Map = new LinkedHashMap<String, String>();
            Map<String, String> query2Map = new LinkedHashMap<String, String>();
            if (!TextUtils.isEmpty(miniUri.getEncodedQuery())) {
                String[] query1Segments = miniUri.getEncodedQuery().split("&");
                for (String segment : query1Segments) {
                    String[] kv = segment.split("=");
                    // Pairs with no value after "=" are dropped, here and in the other splits.
                    if (null != kv && kv.length > 1) {
                        query1Map.put(kv[0], kv[1]);
                    }
                }
            }
            // The page parameter takes priority over query; only one of them receives the link
            // pairs.
            if (query1Map.containsKey("page")) {
                String page = Uri.decode(query1Map.get("page"));
                if (!TextUtils.isEmpty(page)) {
                    // Keeps the page text through "?". With no "?", the whole page plus "?" is
                    // the prefix.
                    String page1 = page.indexOf("?") >= 0 ? page.substring(0, page.indexOf("?") + 1) : page + "?";
                    Uri parsedPage = Uri.parse(page);
                    // Existing nested pairs are kept only for plugin-private pages; for any other
                    // page the prefix is followed by the link pairs alone.
                    if ("plugin-private".equals(parsedPage.getScheme())) {
                        String query2 = Uri.decode(parsedPage.getQuery());
                        if (!TextUtils.isEmpty(query2)) {
                            String[] querySegments = query2.split("&");
                            for (String segment : querySegments) {
                                String[] kv = segment.split("=");
                                if (null != kv && kv.length > 1) {
                                    query2Map.put(kv[0], kv[1]);
                                }
                            }
                        }
                    }
                    putQueryPairs(miniLinkUrlSegments, query2Map);
                    // Example: page "pages/index?a=1" with link "b=2" gives prefix "pages/index?",
                    // pairs {b=2}, and a page value of "pages/index?b=2", encoded as one string.
                    query1Map.put("page", buildQueryString(page1, query2Map));
                }
            } else if (query1Map.containsKey("query")) {
                String query = Uri.decode(query1Map.get("query"));
                if (!TextUtils.isEmpty(query)) {
                    String[] querySegments = query.split("&");
                    for (String segment : querySegments) {
                        String[] kv = segment.split("=");
                        if (null != kv && kv.length > 1) {
                            query2Map.put(kv[0], kv[1]);
                        }
                    }
                }
                putQueryPairs(miniLinkUrlSegments, query2Map);
                // The nested query is rebuilt with no prefix, so query "x=1" with link "y=2"
                // becomes "x=1&y=2" in encoded form.
                query1Map.put("query", buildQueryString("", query2Map));
            } else {
                // Without page or query, the link pairs go straight into the top-level query.
                putQueryPairs(miniLinkUrlSegments, query1Map);
            }
            StringBuilder queryStringBuilder = new StringBuilder();
            Set<Map.Entry<String, String>> entrySet = query1Map.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                try {
                    queryStringBuilder.append(CommonUtils.encode(entry.getKey()));
                    queryStringBuilder.append("=");
                    // Values are decoded before encoding, so text already percent-encoded, like
                    // the rebuilt page, is not encoded twice; if decoding fails the raw value is
                    // encoded instead.
                    queryStringBuilder.append(CommonUtils.encode(URLDecoder.decode(entry.getValue(), "UTF-8")));
                    queryStringBuilder.append("&");
                } catch (Exception e) {
                    queryStringBuilder.append(CommonUtils.encode(entry.getKey()));
                    queryStringBuilder.append("=");
                    queryStringBuilder.append(CommonUtils.encode(entry.getValue()));
                    queryStringBuilder.append("&");
                }

            }
            String queryString = "";
            if (queryStringBuilder.length() > 0) {
                // Drops the trailing "&" left by the loop.
                queryString = queryStringBuilder.substring(0, queryStringBuilder.length() - 1);
            }
            // encodedQuery replaces the whole query, so the builder's already-encoded output is
            // used as is.
            miniUri = miniUri.buildUpon().encodedQuery(queryString).build();
        } catch (Exception e) {
            RVLogger.e("url parse exception: " + e.getMessage());
        }
        return miniUri;
    }

    /**
     * Adds each key=value pair to queryData, overwriting an existing key; pairs without a value
     * are skipped.
     */
    private static void putQueryPairs(String[] queryPairs, Map<String, String> queryData) {
        for (String pair : queryPairs) {
            String[] kv = pair.split("=");
            if (null != kv && kv.length > 1) {
                queryData.put(kv[0], kv[1]);
            }
        }
    }

    /**
     * Appends each pair with a non-empty key and value after the prefix, joined by "&", with each
     * value passed through Uri.encode. The joined result is then encoded again as a whole, and any
     * exception returns an empty string.
     */
    private static String buildQueryString(String query, Map<String, String> queryData) {
        try {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(query)) {
                builder.append(query);
            }
            Set<Map.Entry<String, String>> entrySet = queryData.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String p = entry.getKey();
                String v = entry.getValue();
                if (!TextUtils.isEmpty(p) && !TextUtils.isEmpty(v)) {
                    builder.append(p);
                    builder.append("=");
                    builder.append(Uri.encode(v, "utf-8"));
                    builder.append("&");
                }
            }
            return Uri.encode(builder.substring(0, builder.length() - 1), "utf-8");
        } catch (Exception e) {
            RVLogger.e("url parse exception: " + e.getMessage());
        }
        return "";
    }
}

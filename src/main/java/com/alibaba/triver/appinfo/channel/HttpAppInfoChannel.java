/*
 * Fetches app info for one mini app with a signed HTTP GET and returns it as a CommonResponse.
 * requestAppInfo gathers the client version, router version, user id, nick and utdid into
 * miniapp-cx-* headers, then signs a list built from those headers and the query values through
 * SignUtils. It sends the request through RVTransportService to the online or pre host of the
 * channel model given to setChannelModel, so that call must come first. The body is decoded with
 * the charset from its content type and parsed as a JSON list of TriverAppModel. Each failure path
 * reports its error code and timing through AppInfoReporter; on success, one report goes out per
 * returned entry whose app id matches the request.
 */
package com.alibaba.triver.appinfo.channel;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.triver.Triver;
import com.alibaba.triver.appinfo.report.AppInfoReporter;
import com.alibaba.triver.appinfo.core.AppRequestParams;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.utils.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpAppInfoChannel implements AppInfoChannel {
    /**
     * logTag
     */
    private static final String LOG_TAG = "AppInfoCenter";

    /**
     * Matches a lowercase charset token. readAsString lowercases the content type first, so
     * "text/json; Charset=UTF-8" still yields "utf-8".
     */
    private static final Pattern CHARSET_PATTERN = Pattern.compile("charset=([a-z0-9-]+)");

    /**
     * Set through setChannelModel. It supplies the report channel name, both request hosts and the
     * guard config. Only the name and guard config lookups tolerate null.
     */
    private RouterConfigModel.ChannelModel channelModel;

    @Override
    public CommonResponse<List<TriverAppModel>, JSONObject> requestAppInfo(AppRequestParams appRequestParams) {

        // Start of the whole call. It is the send time in every report and the base of the success
        // cost log.
        long sendRequestTime = System.currentTimeMillis();
        String channelName;
        // The report channel name is the model name plus "_ori", so a model named "cdn" gives
        // "cdn_ori". Without a model or name it is "cdnRequest_ori".
        if (channelModel != null && !TextUtils.isEmpty(channelModel.name)) {
            channelName = channelModel.name + "_ori";
        } else {
            channelName = "cdnRequest_ori";
        }

        // mainRequest pairs the app id with the requested version; a version of "*" is blanked
        // below.
        String appId = appRequestParams.mainRequest.first;
        String version = appRequestParams.mainRequest.second;

        CommonResponse<List<TriverAppModel>, JSONObject> response = new CommonResponse<>();
        String clientVersion = getAppVersion();
        String routerVersion = AppInfoRouterChannel.getInstance().getRouterVersion();
        String userId = getUserId();
        String userNick = getUserNick();
        String utdid = Triver.getUtdid();

        // The utdid is both a signed header and a required identity, so without it the call fails
        // before any signing or network work.
        if (TextUtils.isEmpty(utdid)) {
            RVLogger.e(LOG_TAG, "utdid获取失败，降级回mtop请求。");
            response.success = false;
            response.errorCode = "ERR_UTDID_NOT_FOUND";
            response.errorMsg = "utdid未找到";
            AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                    response.errorCode, response.errorMsg, null);
            return response;
        }

        // The app key goes into both the signed content and the query. getAppKey returns "" when
        // the proxy throws, which also ends here.
        String mtopAppKey = getAppKey();
        if (TextUtils.isEmpty(mtopAppKey)) {
            RVLogger.e(LOG_TAG, "mtopAppKey获取失败，降级回mtop请求。");
            response.success = false;
            response.errorCode = "ERR_MTOP_APPKEY_NOT_FOUND";
            response.errorMsg = "mtopAppKey未找到";
            AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                    response.errorCode, response.errorMsg, null);
            return response;
        }

        // 替换"*"为""
        if (TextUtils.equals("*", version)) {
            // The blanked version is used both in the signed content and in the query parameter,
            // so the two stay equal.
            version = "";
        }

        String url = appRequestParams.oriUrl;

        // Null inputs become "" directly. Non-null values go through urlEncode, which returns null
        // for an empty string, so an empty client version is stored as a null value.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("miniapp-cx-client-version", clientVersion == null ? "" : urlEncode(clientVersion));
        headerMap.put("miniapp-cx-router-version", routerVersion == null ? "" : urlEncode(routerVersion));
        headerMap.put("miniapp-cx-platform", urlEncode("Android"));
        headerMap.put("miniapp-cx-sdk-version", urlEncode("1.0.13"));
        headerMap.put("miniapp-cx-user-id", userId == null ? "" : urlEncode(userId));
        headerMap.put("miniapp-cx-user-nick", userNick == null ? "" : urlEncode(userNick));
        headerMap.put("miniapp-cx-utdid", urlEncode(utdid));

        // 应用加签
        List<String> keys = SignUtils.sortKeys(headerMap.keySet());
        // The signed content is "GET", then each header as key=value in the order from
        // SignUtils.sortKeys, then an empty entry, then appId, mtopAppkey, version and fullUrl.
        // The query built below must carry the same four values, or the signature will not match
        // what was sent.
        List<String> contents = new ArrayList<>();
        contents.add("GET");

        for (String key : keys) {
            contents.add(key + "=" + headerMap.get(key));
        }

        // The empty entry separates the header part from the query part of the signed content.
        contents.add("");

        contents.add("appId=" + appId);
        contents.add("mtopAppkey=" + mtopAppKey);
        contents.add("version=" + (version == null ? "" : version));
        contents.add("fullUrl=" + (url == null ? "" : url));

        // Times the signing step alone for the flow log that follows.
        long startTime = System.currentTimeMillis();
        String signData = SignUtils.sign(contents);

        String msg = appId + " http request sign cost " + (System.currentTimeMillis() - startTime) + "ms.";
        RVProxy.get(RVMonitor.class).flowLog("APP_INFO_STATIC_SIGN_SUCCESS", msg, "AppInfo", appId, null, null);
        RVLogger.d(LOG_TAG, msg);

        if (TextUtils.isEmpty(signData)) {
            RVLogger.e(LOG_TAG, "请求加签失败，降级回mtop请求。");
            response.success = false;
            response.errorCode = "ERR_LOCAL_SIGN_FAIL";
            response.errorMsg = "本地签名生成失败";
            AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                    response.errorCode, response.errorMsg, null);
            return response;
        }

        // The signature and the utdid hash are added only after signing, so neither is part of the
        // signed content.
        headerMap.put("miniapp-sign-content", signData);
        headerMap.put("miniapp-utdid-hash", "" + AppInfoRouterChannel.getInstance().getUtdidHash());

        String requestHost;
        try {
            // An envIndex that is empty or "0" selects onlineHost; any other value selects
            // preHost. If reading the env throws, the online host is used.
            String env = RVProxy.get(IEnvProxy.class).getEnvValue("envIndex");
            if (TextUtils.isEmpty(env) || "0".equals(env)) {
                requestHost = channelModel.onlineHost;
            } else {
                requestHost = channelModel.preHost;
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel check env error", e);
            requestHost = channelModel.onlineHost;
        }

        // appendQueryParameter encodes each value, so a fullUrl containing its own query string is
        // sent as a single parameter.
        Uri.Builder uriBuilder = Uri.parse(requestHost).buildUpon();
        uriBuilder.appendQueryParameter("mtopAppkey", mtopAppKey)
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("version", version == null ? "" : version)
                .appendQueryParameter("fullUrl", url == null ? "" : url);
        Uri uri = uriBuilder.build();

        // Comes from config, default 10000 ms.
        int cdnRequestTimeout = getTimeout();

        RVTransportService transportService = RVProxy.get(RVTransportService.class);
        RVHttpRequest request = RVHttpRequest.newBuilder().headers(headerMap).method("GET")
                .url(uri.toString()).requestData(null).timeout(cdnRequestTimeout).build();
        // These ext params go to the transport service with the request. The request type is sync
        // only when the TROrangeController switch says so.
        request.addExtParams("retryTime", "0");

        if (TROrangeController.drowngradeSyncCdnRequest()) {
            request.addExtParams("requestType", "sync");
        } else {
            request.addExtParams("requestType", "async");
        }

        try {
            RVHttpResponse rvResponse = transportService.httpRequest(request);
            if (rvResponse == null) {
                response.success = false;
                response.errorCode = "ERR_EMPTY_RESPONSE";
                response.errorMsg = "ERR_EMPTY_RESPONSE";
                AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                        response.errorCode, response.errorMsg, null);
                return response;
            }

            // Anything outside 200 to 299 fails. A status of -1 is reported as ERR_CONNECT_FAILED;
            // any other status, such as 404, gives ERR_REQUEST_FAILED with the message
            // "errorCode::404".
            if (rvResponse.getStatusCode() < 200 || rvResponse.getStatusCode() >= 300) {
                if (rvResponse.getStatusCode() == -1) {
                    response.success = false;
                    response.errorCode = "ERR_CONNECT_FAILED";
                    response.errorMsg = "ERR_CONNECT_FAILED";
                    AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                            response.errorCode, response.errorMsg, null);
                    return response;
                }

                response.success = false;
                response.errorCode = "ERR_REQUEST_FAILED";
                response.errorMsg = "errorCode::" + rvResponse.getStatusCode();
                AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                        response.errorCode, response.errorMsg, null);
                return response;
            }

            InputStream inputStream = rvResponse.getResStream();
            if (inputStream == null) {
                response.success = false;
                response.errorCode = "ERR_EMPTY_DATA";
                response.errorMsg = "ERR_EMPTY_DATA";
                AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                        response.errorCode, response.errorMsg, null);
                return response;
            }

            // 获取header里的contentType
            Map<String, String> resHeaders = extractHeaders(rvResponse);
            // extractHeaders keeps keys exactly as the transport gives them. So both the lowercase
            // and the canonical spelling are tried, and a response carrying only "Content-Type"
            // misses the first lookup.
            String contentType = resHeaders.get("content-type");
            if (TextUtils.isEmpty(contentType)) {
                contentType = resHeaders.get("Content-Type");
            }

            String resData = readAsString(inputStream, contentType);
            if (resData == null) {
                response.success = false;
                response.errorCode = "ERR_EMPTY_DATA";
                response.errorMsg = "ERR_EMPTY_DATA";
                AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                        response.errorCode, response.errorMsg, null);
                return response;
            }

            RVLogger.d(LOG_TAG, appId + " response data:" + resData);

            List<TriverAppModel> apps;
            try {
                // The body must be a JSON array of app models. A parse failure returns
                // ERR_RESPONSE_PARSE with the exception message.
                apps = JSON.parseObject(resData, new TypeReference<List<TriverAppModel>>() {
                });
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, appId + "http channel send request error", e);
                response.success = false;
                response.errorCode = "ERR_RESPONSE_PARSE";
                response.errorMsg = e.getMessage();
                AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                        response.errorCode, response.errorMsg, null);
                return response;
            }

            if (apps == null || apps.isEmpty()) {
                response.success = false;
                response.errorCode = "ERR_EMPTY_DATA";
                response.errorMsg = "ERR_EMPTY_DATA";
                AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                        response.errorCode, response.errorMsg, null);
                return response;
            }

            // The response counts as successful once the list is non-empty, even if single entries
            // carry success false; those per-app results are only reported.
            response.success = true;
            response.successData = apps;

            String msg1 = appId + " http SyncLoad request cost " + (System.currentTimeMillis() - sendRequestTime) + "ms.";
            RVProxy.get(RVMonitor.class).flowLog("APP_INFO_STATIC_REQUEST_SUCCESS",
                    msg1, "AppInfo", appId, null, null);
            RVLogger.d(LOG_TAG, msg1);

            // Null entries and entries for other app ids are skipped. A successful entry is
            // reported without an error code; a failed one is reported with its own code and
            // message.
            for (TriverAppModel app : apps) {
                if (app == null) {
                    continue;
                }

                if (!TextUtils.equals(appId, app.getAppId())) {
                    continue;
                }

                if (app.success) {
                    AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(), null);
                } else {
                    AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                            app.errorCode, app.errorMsg, null);
                }
            }

            return response;

        } catch (Exception e) {
            RVLogger.e(LOG_TAG, appId + "http channel send request error", e);
            response.success = false;
            response.errorCode = "ERR_SYSTEM_ERROR";
            response.errorMsg = e.getMessage();
            AppInfoReporter.report(appId, version, channelName, sendRequestTime, System.currentTimeMillis(),
                    response.errorCode, response.errorMsg, null);
            return response;
        }
    }

    @Override
    public void setChannelModel(RouterConfigModel.ChannelModel channelModel) {
        this.channelModel = channelModel;
    }

    @Override
    public RouterConfigModel.GuardConfig getGuardConfig() {
        if (channelModel != null) {
            return channelModel.guardConfig;
        }
        return null;
    }

    /**
     * Returns "" only when the proxy throws; otherwise it returns whatever the env gives, possibly
     * null, which the header code maps to "".
     */
    private static String getAppVersion() {
        try {
            return RVProxy.get(IEnvProxy.class).getEnvValue("appVersion");
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel getAppVersion error", e);
        }
        return "";
    }

    private static String getAppKey() {
        try {
            return RVProxy.get(IEnvProxy.class).getEnvValue("appKey");
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel getAppKey error", e);
        }
        return "";
    }

    private static String getUserId() {
        try {
            return RVProxy.get(RVAccountService.class).getUserId(null);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel getUserId error", e);
        }
        return "";
    }

    private static String getUserNick() {
        try {
            return RVProxy.get(RVAccountService.class).getNick(null);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel getUserNick error", e);
        }
        return "";
    }

    /**
     * Reads the whole stream into memory in 1 KB chunks and decodes it with the content-type
     * charset, or utf-8 if none is named. On a read error or an unknown charset name, it returns
     * the bytes read so far, decoded with the platform default. The stream is closed in every
     * case.
     */
    private static String readAsString(InputStream inputStream, String contentType) {
        String charset = "utf-8";
        if (contentType != null) {
            String lower = contentType.toLowerCase();
            Matcher matcher = CHARSET_PATTERN.matcher(lower);
            if (matcher.find()) {
                charset = matcher.group(1);
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toString(charset);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "http channel readAsString error", e);
            return baos.toString();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                RVLogger.e(LOG_TAG, "http channel readAsString error", e);
            }
        }
    }

    /**
     * Keeps only the first value of each header and drops headers with an empty value list. A null
     * key is stored as "_".
     */
    private static Map<String, String> extractHeaders(RVHttpResponse response) {
        Map<String, String> headers = new HashMap<>();
        if (response.getHeaders() != null) {
            for (Map.Entry<String, List<String>> entry : response.getHeaders().entrySet()) {
                if (entry.getValue().size() > 0) {
                    headers.put(entry.getKey() == null ? "_" : entry.getKey(), entry.getValue().get(0));
                }
            }
        }
        return headers;
    }

    /**
     * Returns null for null or empty input and when encoding throws. URLEncoder turns spaces into
     * "+", so "a b" becomes "a+b".
     */
    private static String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "encode str error", e);
        }

        return null;
    }

    /**
     * Reads "cndRequestTimeoutMillis" from the triver_common_config group, so "5000" gives 5000
     * ms. A missing config, an empty value or a non-numeric value (which throws
     * NumberFormatException and is caught) falls back to 10000 ms.
     */
    public static int getTimeout() {
        try {
            Map<String, String> config = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            if (config != null) {
                String timeout = config.get("cndRequestTimeoutMillis");
                if (!TextUtils.isEmpty(timeout)) {
                    return Integer.parseInt(timeout);
                }
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "getTimeout error", e);
        }
        return 10 * 1000;
    }
}

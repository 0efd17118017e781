// Stand-in for the gateway client (com.taobao.tao.remotebusiness), which is not served: sends the
// request as an HTTP POST of its JSON data to <gateway>/<api>/<version>/ (with the call's headers
// and query parameters) and answers the listener on a worker thread. No gateway set, or no
// answer: a network error (onSystemError). The other call settings are kept but change nothing.
package com.taobao.tao.remotebusiness;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class MtopBusiness {
    private final Mtop mtop;
    private final MtopRequest request;
    private int timeout = 15000;
    private IRemoteBaseListener listener;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> queryParameters = new LinkedHashMap<>();
    private final Map<String, String> settings = new LinkedHashMap<>();

    public final MtopNetworkProp mtopProp = new MtopNetworkProp();

    private MtopBusiness(Mtop mtop, MtopRequest request) {
        this.mtop = mtop;
        this.request = request;
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request) {
        return new MtopBusiness(mtop, request);
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request, String ttid) {
        MtopBusiness business = new MtopBusiness(mtop, request);
        business.settings.put("ttid", ttid);
        return business;
    }

    public Mtop getMtopInstance() {
        return mtop;
    }

    public MtopBusiness headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return this;
    }

    public MtopBusiness addHttpQueryParameter(String key, String value) {
        if (key != null) {
            queryParameters.put(key, value);
        }
        return this;
    }

    /**
     * The domains set here are stored in mtopProp, but send() builds its address only from the
     * Mtop instance's gateway, so a custom domain leaves the address unchanged in this stub; in
     * mtop it sends the call to that host.
     */
    public MtopBusiness setCustomDomain(String onlineDomain) {
        mtopProp.customOnlineDomain = onlineDomain;
        return this;
    }

    public MtopBusiness setCustomDomain(String onlineDomain, String preDomain, String dailyDomain) {
        mtopProp.customOnlineDomain = onlineDomain;
        mtopProp.customPreDomain = preDomain;
        mtopProp.customDailyDomain = dailyDomain;
        return this;
    }

    public MtopBusiness setPageUrl(String pageUrl) {
        settings.put("pageUrl", pageUrl);
        return this;
    }

    public MtopBusiness setPageName(String pageName) {
        settings.put("pageName", pageName);
        return this;
    }

    public MtopBusiness setJsonType(JsonTypeEnum jsonType) {
        settings.put("jsonType", jsonType == null ? null : jsonType.name());
        return this;
    }

    public MtopBusiness setBizId(int bizId) {
        settings.put("bizId", String.valueOf(bizId));
        return this;
    }

    public MtopBusiness reqMethod(MethodEnum method) {
        settings.put("method", method == null ? null : method.getMethod());
        return this;
    }

    public MtopBusiness showLoginUI(boolean show) {
        settings.put("showLoginUI", String.valueOf(show));
        return this;
    }

    public MtopBusiness useWua() {
        settings.put("useWua", "true");
        return this;
    }

    public MtopBusiness setMiniAppKey(String miniAppKey) {
        settings.put("miniAppKey", miniAppKey);
        return this;
    }

    public MtopBusiness setRequestSourceAppKey(String appKey) {
        settings.put("requestSourceAppKey", appKey);
        return this;
    }

    public MtopBusiness setOpenBizData(String openBizData) {
        settings.put("openBizData", openBizData);
        return this;
    }

    public MtopBusiness addOpenApiParams(String openAppKey, String accessToken) {
        settings.put("openAppKey", openAppKey);
        settings.put("accessToken", accessToken);
        return this;
    }

    public MtopBusiness setPTraceId(String traceId) {
        settings.put("pTraceId", traceId);
        return this;
    }

    // The data object's public fields make the request: API_NAME, VERSION, and the rest as data.
    public static MtopBusiness build(Mtop mtop, IMTOPDataObject dataObject) {
        MtopRequest request = new MtopRequest();
        JSONObject data = new JSONObject();
        for (Field field : dataObject.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(dataObject);
                if ("API_NAME".equals(field.getName())) {
                    request.setApiName(String.valueOf(value));
                } else if ("VERSION".equals(field.getName())) {
                    request.setVersion(String.valueOf(value));
                } else if (!field.getName().startsWith("NEED_") && value != null) {
                    data.put(field.getName(), value);
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        request.setData(data.toJSONString());
        return new MtopBusiness(mtop, request);
    }

    /**
     * Socket and connection timeouts share one field in this stub, so whichever setter runs last
     * sets both the connect and the read timeout, unlike mtop, which keeps the two apart.
     */
    public MtopBusiness setSocketTimeoutMilliSecond(int millis) {
        timeout = millis;
        return this;
    }

    public MtopBusiness setConnectionTimeoutMilliSecond(int millis) {
        timeout = millis;
        return this;
    }

    /**
     * The open-biz value is dropped in this stub, whereas mtop's setter keeps it for the call.
     */
    public MtopBusiness setOpenBiz(String openBiz) {
        return this;
    }

    public MtopBusiness registerListener(IRemoteBaseListener listener) {
        this.listener = listener;
        return this;
    }

    public void startRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = syncRequest();
                if (listener == null) {
                    return;
                }
                if (response.isApiSuccess()) {
                    listener.onSuccess(0, response, null, null);
                } else if (response.isNetworkError()) {
                    listener.onSystemError(0, response, null);
                } else {
                    listener.onError(0, response, null);
                }
            }
        }, "MtopBusiness").start();
    }

    public MtopResponse syncRequest() {
        MtopResponse response = send();
        response.setApi(request.getApiName());
        response.setV(request.getVersion());
        return response;
    }

    private MtopResponse send() {
        String gateway = mtop.getGateway();
        if (gateway == null || gateway.isEmpty()) {
            return new MtopResponse(MtopResponse.NETWORK_ERROR, "no gateway set");
        }
        try {
            StringBuilder address = new StringBuilder(gateway.replaceAll("/+$", "") + "/" + request.getApiName() + "/"
                    + request.getVersion() + "/");
            char separator = '?';
            for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                address.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                separator = '&';
            }
            URL url = new URL(address.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Each call here is a POST with a JSON body, whatever reqMethod stored, while mtop
            // sends the call with the method that was chosen.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            out.write(JSON.parseObject(request.getData()).toJSONString().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != 200) {
                return new MtopResponse(MtopResponse.NETWORK_ERROR, "http " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            MtopResponse response = MtopResponse.parse(body.toString("UTF-8"));
            response.setResponseCode(connection.getResponseCode());
            response.setBytedata(body.toByteArray());
            return response;
        } catch (Exception e) {
            return new MtopResponse(MtopResponse.NETWORK_ERROR, String.valueOf(e.getMessage()));
        }
    }
}

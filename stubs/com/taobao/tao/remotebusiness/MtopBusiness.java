// Stand-in for the gateway client (com.taobao.tao.remotebusiness), which is not served: sends the
// request as an HTTP POST of its JSON data to <gateway>/<api>/<version>/ and answers the listener
// on a worker thread. No gateway set, or no answer: a network error (onSystemError).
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

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

public class MtopBusiness {
    private final Mtop mtop;
    private final MtopRequest request;
    private int timeout = 15000;
    private IRemoteBaseListener listener;

    private MtopBusiness(Mtop mtop, MtopRequest request) {
        this.mtop = mtop;
        this.request = request;
    }

    public static MtopBusiness build(Mtop mtop, MtopRequest request) {
        return new MtopBusiness(mtop, request);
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

    public MtopBusiness setSocketTimeoutMilliSecond(int millis) {
        timeout = millis;
        return this;
    }

    public MtopBusiness setConnectionTimeoutMilliSecond(int millis) {
        timeout = millis;
        return this;
    }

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
        String gateway = mtop.getGateway();
        if (gateway == null || gateway.isEmpty()) {
            return new MtopResponse(MtopResponse.NETWORK_ERROR, "no gateway set");
        }
        try {
            URL url = new URL(gateway.replaceAll("/+$", "") + "/" + request.getApiName() + "/" + request.getVersion() + "/");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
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
            return MtopResponse.parse(body.toString("UTF-8"));
        } catch (Exception e) {
            return new MtopResponse(MtopResponse.NETWORK_ERROR, String.valueOf(e.getMessage()));
        }
    }
}

/*
 * Sends the SDK's gateway calls through the gateway client instance named OPEN, either
 * synchronously or with a listener. Both paths turn a NetworkRequest into a client business object
 * in build, and turn each client answer into a NetworkResponse in toResponse. init stores the
 * client instance; a send made before init fetches the same instance itself.
 */
package com.alibaba.baichuan.trade.common.mtop;

import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * The SDK's gateway layer over the "OPEN" gateway client instance.
 */
public class AlibcMtop {

    private static final String TAG = "AlibcMtop";
    private static final AlibcMtop INSTANCE = new AlibcMtop();

    private Mtop mtop;

    public static class MtopInitResult {
        public int result;
    }

    public static AlibcMtop getInstance() {
        return INSTANCE;
    }

    public MtopInitResult init() {
        mtop = Mtop.getMtopInstance("OPEN");
        return new MtopInitResult();
    }

    public void turnOnDebug() {
    }

    public void turnOffDebug() {
    }

    public NetworkResponse sendRequest(NetworkRequest request) {
        return toResponse(build(request).syncRequest());
    }

    // Always answers the listener once, on the gateway client's thread.
    public boolean sendRequest(NetworkRequest request, final NetworkRequestListener listener) {
        // Returns false without sending when either argument is null, and the listener is then
        // never called.
        if (request == null || listener == null) {
            return false;
        }
        build(request).registerListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int type, MtopResponse response, BaseOutDo outDo, Object context) {
                listener.onSuccess(type, toResponse(response));
            }

            @Override
            public void onError(int type, MtopResponse response, Object context) {
                listener.onError(type, toResponse(response));
            }

            @Override
            public void onSystemError(int type, MtopResponse response, Object context) {
                // System errors reach the listener as ordinary errors, so the listener cannot tell
                // them apart from business errors.
                listener.onError(type, toResponse(response));
            }
        }).startRequest();
        return true;
    }

    private MtopBusiness build(NetworkRequest request) {
        MtopRequest mtopRequest = new MtopRequest();
        mtopRequest.setApiName(request.apiName);
        mtopRequest.setVersion(request.apiVersion);
        // The parameter map is sent as one JSON text; for example {id=1} becomes {"id":1}.
        mtopRequest.setData(JSON.toJSONString(request.paramMap));
        MtopBusiness business = MtopBusiness.build(mtop != null ? mtop : Mtop.getMtopInstance("OPEN"), mtopRequest);
        // A timeout of 0 or less keeps the client's own timeouts. A value of 15000 sets both the
        // socket and the connection timeout to 15 seconds.
        if (request.timeOut > 0) {
            business.setSocketTimeoutMilliSecond(request.timeOut).setConnectionTimeoutMilliSecond(request.timeOut);
        }
        return business.setOpenBiz("baichuan");
    }

    private static NetworkResponse toResponse(MtopResponse mtopResponse) {
        NetworkResponse response = new NetworkResponse();
        response.isSuccess = mtopResponse.isApiSuccess();
        response.errorCode = mtopResponse.getRetCode();
        response.errorMsg = mtopResponse.getRetMsg();
        // The data object is copied through its JSON text into a fastjson object, which is a Map.
        // Without data the field stays null.
        if (mtopResponse.getDataJsonObject() != null) {
            response.data = JSON.parseObject(mtopResponse.getDataJsonObject().toString());
        }
        // Failures are logged with their code and message before the response is returned.
        if (!response.isSuccess) {
            AlibcLogger.e(TAG, "request fail: code = " + response.errorCode + ", msg = " + response.errorMsg);
        }
        return response;
    }
}

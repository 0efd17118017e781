/*
 * Template method: execute looks up INetworkProxy, runs the request on the calling thread and
 * wraps the outcome in a CommonResponse. Subclasses only decode the raw body through the two
 * config hooks, one for each outcome.
 */
package com.alibaba.triver.kit.api.network;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;
import com.alibaba.triver.kit.api.proxy.INetworkProxy;

/**
 * Sends a request through the registered network proxy and waits for the answer. Subclasses turn
 * the body bytes into their success and failure data.
 */
public abstract class SyncRequestClient {

    private static final String TAG = "SyncRequestClient";

    public CommonResponse<Object, Object> execute(RequestParams requestParams) {
        CommonResponse<Object, Object> response = new CommonResponse<>();
        ResponseDO responseDO = null;
        try {
            INetworkProxy networkProxy = RVProxy.get(INetworkProxy.class);
            if (networkProxy != null) {
                responseDO = networkProxy.execute(requestParams);
            }
        } catch (Throwable t) {
            RVLogger.e(TAG, "request " + (requestParams != null ? requestParams.api : null) + " error", t);
            response.success = false;
            response.errorCode = "NETWORK_ERROR";
            response.errorMsg = t.getMessage();
            return response;
        }
        // A missing proxy also ends here, because responseDO stays null.
        if (responseDO == null) {
            response.success = false;
            response.errorCode = "NETWORK_ERROR";
            response.errorMsg = "no response";
            return response;
        }
        // Only one hook runs per call. The success hook fills successData; the failure hook fills
        // errorData next to the server's own code and message.
        if (responseDO.success) {
            response.success = true;
            response.successData = configSuccessResponse(responseDO.data);
        } else {
            response.success = false;
            response.errorCode = responseDO.errorCode;
            response.errorMsg = responseDO.errorMsg;
            response.errorData = configFailureResponse(responseDO.data);
        }
        return response;
    }

    /**
     * Whatever a hook returns, null included, is stored as it is.
     */
    protected abstract Object configSuccessResponse(byte[] bytes);

    protected abstract Object configFailureResponse(byte[] bytes);
}

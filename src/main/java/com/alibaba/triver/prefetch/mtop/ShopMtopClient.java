/*
 * Async request client for shop mtop calls that hands the base class a string for both success and
 * failure bodies, so the listener receives String results; null or empty bodies become an empty
 * string.
 */
package com.alibaba.triver.prefetch.mtop;

import com.alibaba.triver.kit.api.network.AsyncRequestClient;
import com.alibaba.triver.kit.api.network.CommonListener;

public class ShopMtopClient extends AsyncRequestClient {
    @Override
    protected Object configFailureResponse(byte[] bytes) {
        return toFailureString(bytes);
    }

    @Override
    protected Object configSuccessResponse(byte[] bytes) {
        return toSuccessString(bytes);
    }

    public ShopMtopClient(ShopMtopRequestParam param, CommonListener<String, String> listener) {
        super(param, listener);
    }

    /**
     * new String(bytes) decodes with the platform default charset.
     */
    protected String toSuccessString(byte[] data) {
        if (data == null) {
            return "";
        }
        return data.length > 0 ? new String(data) : "";
    }

    protected String toFailureString(byte[] data) {
        if (data == null) {
            return "";
        }
        return data.length > 0 ? new String(data) : "";
    }
}

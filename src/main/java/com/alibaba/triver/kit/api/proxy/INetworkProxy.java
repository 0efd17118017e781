/*
 * Sends network requests described by RequestParams, either blocking for a ResponseDO or reporting
 * through a listener.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.alibaba.triver.kit.api.model.ResponseDO;

/**
 * 网络请求kit
 */
public interface INetworkProxy extends Proxiable {

    /**
     * 同步请求
     * @param requestParams
     */
    ResponseDO execute(RequestParams requestParams);

    /**
     * 异步请求
     * @param requestParams
     * @param listener
     */
    void executeAsync(RequestParams requestParams, RequestListener listener);


    /**
     * 异步请求回调
     */
    interface RequestListener {

        /**
         * Both callbacks receive a ResponseDO, so failure details are read from the same type as
         * success data.
         */
        void onSuccess(ResponseDO responseDO);

        void onFailure(ResponseDO responseDO);

    }
}

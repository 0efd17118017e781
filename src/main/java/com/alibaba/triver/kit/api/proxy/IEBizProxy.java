package com.alibaba.triver.kit.api.proxy;

import android.content.Context;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.Page;

import java.util.Map;

/**
 * eBiz延伸kit
 */
public interface IEBizProxy extends Extension {

    /**
     * 打开购物车
     * @param context
     * @param param
     */
    void openCart(Context context, Page page, Map<String, Object> param, IEBizCallback callback);

    /**
     * 打开客服
     * @param context
     * @param param
     * @param callback
     */
    void openChat(Context context, Page page, Map<String, Object> param, IEBizCallback callback);

    /**
     * 打开sku浮层
     * @param context
     * @param param
     * @param callback
     */
    void openSKU(Context context, Map<String, Object> param, IEBizCallback callback);

    /**
     * 关闭sku浮层
     * @param context
     * @param callback
     */
    void hideSKU(Context context, IEBizCallback callback);

    /**
     * 选择收货地址
     * @param context
     * @param page
     * @param callback
     */
    void chooseAddress(Context context, Page page, IEBizCallback callback);

    /**
     * 创建订单
     * @param context
     * @param page
     * @param params 创建订单所需信息
     * @param callback
     */
    void confirmOrder(Context context, Page page, String params, IEBizCallback callback);

    /**
     * Shared result channel for every action in this interface. Success carries a JSON result;
     * failure carries a code, a message and JSON data.
     */
    interface IEBizCallback {
        /**
         * ret is the JSON result for whichever action was requested.
         */
        void onSuccess(JSONObject ret);

        /**
         * data may carry details beyond the code and message.
         */
        void onFail(String code, String msg, JSONObject data);
    }

}

/*
 * Connects WeChat Pay to Weex script code through one shared instance. init() registers the app
 * with the WeChat SDK. pay() turns a JSON order into a PayReq, sends it to WeChat and keeps the
 * script callback. The result later arrives as an Intent that the host passes to handleIntent(),
 * which forwards it to the given handler and answers the stored callback with true or false.
 * init() must come before pay(), since pay() calls mApi directly.
 */
package com.callato.mfhk.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.weex.bridge.JSCallback;

public class WXPayUtil {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static WXPayUtil mInstance;
    private IWXAPI mApi;
    /**
     * Holds only the callback from the latest pay() call, so a new payment replaces it.
     */
    private JSCallback mCallback;

    public static WXPayUtil getInstance() {
        if (mInstance == null) {
            synchronized (WXPayUtil.class) {
                if (mInstance == null) {
                    mInstance = new WXPayUtil();
                }
            }
        }

        return mInstance;
    }

    public void handleIntent(Intent intent, final IWXAPIEventHandler eventHandler) {
        // Before init() the intent is ignored and no callback is invoked.
        if (mApi != null) {
            mApi.handleIntent(intent, new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq req) {
                    eventHandler.onReq(req);
                }

                @Override
                public void onResp(BaseResp resp) {
                    eventHandler.onResp(resp);
                    // errCode 0 is the SDK's success code. Any other code, including a user
                    // cancel, reports false to the script.
                    if (resp.errCode == 0) {
                        mCallback.invoke(true);
                    } else {
                        mCallback.invoke(false);
                    }
                }
            });
        }
    }

    public void init(Context context) {
        mApi = WXAPIFactory.createWXAPI(context, APP_ID);
        mApi.registerApp(APP_ID);
    }

    public void pay(JSONObject data, JSCallback callback) {
        mCallback = callback;
        PayReq req = new PayReq();
        req.appId = data.getString("appId");
        req.partnerId = data.getString("partnerId");
        req.prepayId = data.getString("prepayId");
        req.nonceStr = data.getString("nonceStr");
        req.timeStamp = data.getString("timeStamp");
        // The JSON names differ from PayReq's: packageExt fills packageValue and paySign fills
        // sign. A missing key leaves its field null.
        req.packageValue = data.getString("packageExt");
        req.sign = data.getString("paySign");
        req.extData = "app data";
        mApi.sendReq(req);
    }
}

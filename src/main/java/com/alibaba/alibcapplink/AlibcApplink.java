/*
 * Wraps the link-partner SDK behind the applink proxy interface. init is synchronized and, once it
 * has succeeded, returns early without touching the SDK again; only a successful init registers
 * the applink interceptor. openUrl refuses to run when the applink component is unsupported.
 * Otherwise it adds the link code and passes a URI built by AlibcApplinkUtils to the smart-link
 * SDK, relaying its result to the caller's callback.
 */
package com.alibaba.alibcapplink;

import android.content.Context;

import com.alibaba.alibclinkpartner.linkpartner.ALPTBLinkPartnerSDK;
import com.alibaba.alibclinkpartner.smartlink.ALSLSmartLinkSDK;
import com.alibaba.alibclinkpartner.smartlink.callback.ALPSmartLinkCallback;
import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcSDKInitResult;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

import java.util.Map;

public class AlibcApplink implements IAlibcApplinkProxy {

    private static final String LOG_TAG = AlibcApplink.class.getSimpleName();
    /**
     * Guarded by the synchronized init, and set only after a 2xx init code.
     */
    private boolean isInitSuccess = false;

    @Override
    public synchronized AlibcSDKInitResult init() {
        if (isInitSuccess) {
            return new AlibcSDKInitResult(AlibcSDKInitResult.SDK_INIT_AD);
        }

        ALPTBLinkPartnerSDK.setDebugStatus(AlibcTradeCommon.isDebug(), AlibcTradeCommon.isDebug()); //设置调试模式
        ALPTBLinkPartnerSDK.setTTID(AlibcTradeCommon.ttid);

        // The status is classified by hundreds. Codes 200 to 299 give 2 after integer division and
        // count as success, 301 means no application was available, and any other code, such as
        // 404, is a plain failure.
        int initCode = ALPTBLinkPartnerSDK.init(AlibcTradeCommon.context, AlibcTradeCommon.getAppKey());
        // 说明SDK的初始化成功并没有具体的错误
        if (2 == initCode / 100) {
            // 支持applink跳转失败后, 唤起手淘
            ALPTBLinkPartnerSDK.setSupportJumpFailedOpenTaobao(true);
            isInitSuccess = true;
            AlibcInterceptCenter.registerInterceptor("applink_sdk", AlibcProtocolUtils.APPLINK_INTERCEPTOR_CLASS);
            return new AlibcSDKInitResult(AlibcSDKInitResult.SDK_INIT_SUCCESS);
        } else if (301 == initCode) {
            //application为空,不能初始化
            return new AlibcSDKInitResult(initCode,"application is null");
        } else {
            return new AlibcSDKInitResult(AlibcSDKInitResult.SDK_INIT_FAIL);
        }
    }

    @Override
    public void turnOnDebug() {
        ALPTBLinkPartnerSDK.setDebugStatus(true, true);
    }

    @Override
    public void turnOffDebug() {
        ALPTBLinkPartnerSDK.setDebugStatus(false, false);
    }

    @Override
    public void openUrl(Context ctx, String url, Map<String, Object> params, final AppLinkOpenCallback callback) {
        if (!AlibcSdkManager.getInstance().supportComponent("applink_sdk")) {
            // The caller is told through supportFail and nothing is opened.
            callback.supportFail("5200", "applink component not support");
            return;
        }

        // Writes into the caller's map, so params must be a mutable map; AlibcApplinkUtils later
        // copies this code into the URI extras.
        params.put("bcLinkCode", TRiverConstant.BC_LINK_CODE);

        ALSLSmartLinkSDK.openUrl(ctx, AlibcApplinkUtils.buildUri(ctx, url, params), new ALPSmartLinkCallback() {
            @Override
            public void getLinkUrl(boolean isSuccess, String targetClient, String linkUrl, int code) {
                callback.getLinkUrl(isSuccess, targetClient, linkUrl, code);
            }
        });
    }
}

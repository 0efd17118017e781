/*
 * Dispatches an internal route URL by its authority: third_sdk URLs go whole to the game proxy's
 * route with supportData, and applink URLs with path /openUrl have their url query value opened
 * through the app-link proxy, along with extra parameters built from the shared trade context and
 * the request's biz type. Other authorities or paths do nothing, any exception is logged, and the
 * method returns null.
 */
package com.alibaba.alibcprotocol.sdk;

import android.net.Uri;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AppLinkOpenCallback;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.proxy.IAlibcApplinkProxy;
import com.alibaba.alibcprotocol.route.proxy.IAlibcGameProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.Map;

/**
 * 路由中心
 */
public class RouteCenter {
    private static final String TAG = RouteCenter.class.getSimpleName();

    public static Object route(final RouteRequest routeRequest, Map<String, Object> supportData, final RouteInnerCallback callback) {
        try {
            Uri uri = Uri.parse(routeRequest.getRawUrl());
            String host = uri.getAuthority();
            String path = uri.getPath();
            String url = uri.getQueryParameter("url");

            if ("third_sdk".equals(host)) {
                // An absent game class gives a fallback proxy, so this quietly does nothing.
                AlibcProxy.get(IAlibcGameProxy.class).route(routeRequest.getRawUrl(), supportData, new RouteCallback() {
                });
            } else if ("applink".equals(host)) {
                AlibcTradeContext uiParams = AlibcTradeContext.getInstance();
                Map<String, Object> extParams = AlibcProtocolUtils.obj2Map(
                        uiParams.showParams, uiParams.taokeParams, routeRequest.getBizType(), false, null
                );
                if ("/openUrl".equals(path)) {
                    AlibcProxy.get(IAlibcApplinkProxy.class).openUrl(AlibcTradeCommon.context, url, extParams, new AppLinkOpenCallback() {
                        @Override
                        public void getLinkUrl(boolean isSuccess, String targetClient, String linkUrl, int code) {
                            AlibcLogger.i(TAG, "execute applink result: " + isSuccess);
                        }

                        @Override
                        public void supportFail(String type, String message) {

                        }
                    });
                }
            }
        } catch (Throwable e) {
            AlibcLogger.e(TAG, "parse url exception: " + e.getMessage());
        }

        return null;
    }
}

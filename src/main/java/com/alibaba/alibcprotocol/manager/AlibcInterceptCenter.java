/*
 * Keeps a static registry of URL interceptors, keyed by name and created by reflection from class
 * names, and routes links through them. Both query methods first turn the raw URL into a
 * RouteRequest using the shared business parameters, and return false if that fails.
 * shouldOverrideLoading asks the interceptors in turn, the one keyed applink_sdk first, and stops
 * at the first that claims the link. shouldInterceptToLaunch passes a native link only to the
 * applink_sdk interceptor. All public methods synchronize on the class, so registration and
 * queries never interleave.
 */
package com.alibaba.alibcprotocol.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.RouteRequestCallback;
import com.alibaba.alibcprotocol.route.RequestFactory;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * applink劫持处理中心
 */
public class AlibcInterceptCenter {
    private static final String logTag = AlibcInterceptCenter.class.getSimpleName();

    /**
     * ConcurrentHashMap keeps no insertion order, which is why shouldOverrideLoading builds its
     * own key order.
     */
    private static final Map<String, IUrlInterceptor> interceptors = new ConcurrentHashMap<>();

    /**
     * 注册url过滤器
     * @param key key
     * @param clazzName clazzName
     */
    public synchronized static void registerInterceptor(String key, String clazzName) {
        try {
            // A key already present keeps its first interceptor, and the new class name is ignored
            // rather than replacing it.
            if (!interceptors.isEmpty() && interceptors.get(key) != null) {
                AlibcLogger.i(logTag, "interceptor " + key + " has been registered");
                return;
            }
            Class<?> interfaceClazz = IUrlInterceptor.class;
            Class<?> clazz = Class.forName(clazzName);
            // Classes that do not implement IUrlInterceptor are skipped silently; load or
            // instantiation errors, such as a missing class or no accessible no-argument
            // constructor, are caught and only logged.
            if (interfaceClazz.isAssignableFrom(clazz)) {
                interceptors.put(key, (IUrlInterceptor) clazz.newInstance());
            }
        } catch (Exception e) {
            AlibcLogger.e(logTag, "get class exception: " + e.getMessage());
        }
    }

    /**
     * 注销url过滤器
     * @param key key
     */
    public synchronized static void unRegisterInterceptor(String key) {
        // Removing an absent key has no effect, but the log line is still written whenever the map
        // is non-empty.
        if (!interceptors.isEmpty()) {
            AlibcLogger.i(logTag, "interceptor " + key + " has been unregistered");
            interceptors.remove(key);
        }
    }

    /**
     * 是否拦截链接
     * @param rawUrl rawUrl
     * @return boolean
     */
    public synchronized static boolean shouldOverrideLoading(String rawUrl) {
        // Builds the request from the raw URL and the business parameters held by
        // AlibcTradeContext; the callback here only logs the build outcome.
        RouteRequest routeRequest = RequestFactory.buildRequest(new RouteRequest(
                rawUrl, ""), AlibcTradeContext.getInstance().bizParams, new RouteRequestCallback() {
            @Override
            public void onBuildComplete(String type) {
                AlibcLogger.i(logTag, "build request complete");
            }

            @Override
            public void onBuildFail(int code, String msg) {
                AlibcLogger.e(logTag, "build request fail: code = " + code + ", msg = " + msg);
            }
        });

        // A null request or one without a raw URL means nothing can be intercepted.
        if (routeRequest == null || TextUtils.isEmpty(routeRequest.getRawUrl())) {
            return false;
        }

        boolean result = false;
        // Keys are copied into a list so that the applink_sdk interceptor is tried first, with the
        // rest following in the map's iteration order.
        List<String> mKeys = new ArrayList<>();
        for (Iterator<Map.Entry<String, IUrlInterceptor>> it = interceptors.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, IUrlInterceptor> item = it.next();
            if (item == null) {
                continue;
            }
            if ("applink_sdk".equals(item.getKey())) {
                // Inserting at index 0 moves applink_sdk to the front: visiting a, applink_sdk, b
                // gives [a], then [applink_sdk, a], then [applink_sdk, a, b].
                mKeys.add(0, item.getKey());
            } else {
                mKeys.add(item.getKey());
            }
        }

        for (String key : mKeys) {
            IUrlInterceptor interceptor = interceptors.get(key);
            if (interceptor == null) {
                continue;
            }
            // 依次判断处理是否被拦截，被拦截中断
            result = interceptor.interceptor(routeRequest, null);
            if (result) {
                break;
            }
        }
        // False when no interceptors are registered or none claims the link.
        return result;
    }

    /**
     * 是否拦截并唤起三方app
     * @param rawUrl rawUrl
     * @param extraData extraData
     * @param errorType errorType
     * @return boolean
     */
    public synchronized static boolean shouldInterceptToLaunch(String rawUrl, Bundle extraData, String errorType) {
        // The request is built the same way as in shouldOverrideLoading, but the callback also
        // reports to AlibcUserTracker: success with an empty JSON extra, or failure with the code,
        // the message and the caller's errorType.
        RouteRequest routeRequest = RequestFactory.buildRequest(new RouteRequest(
                rawUrl, ""), AlibcTradeContext.getInstance().bizParams, new RouteRequestCallback() {
            @Override
            public void onBuildComplete(String type) {
                AlibcLogger.i(logTag, "build request complete");
                AlibcUserTracker.getInstance().trackAlarm(true, "api_openIntercept_aliTradesdk", "", "", new JSONObject());
            }

            @Override
            public void onBuildFail(int code, String msg) {
                AlibcLogger.e(logTag, "build request fail: code = " + code + ", msg = " + msg);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errorType", errorType);
                AlibcUserTracker.getInstance().trackAlarm(false, "api_openIntercept_aliTradesdk", String.valueOf(code), msg, jsonObject);
            }
        });

        if (routeRequest == null || TextUtils.isEmpty(routeRequest.getRawUrl())) {
            return false;
        }

        // Requests that fail AlibcProtocolUtils.checkNative are not handed to any interceptor.
        if (!AlibcProtocolUtils.checkNative(routeRequest)) {
            return false;
        }

        // Only the interceptor keyed applink_sdk runs, and it receives extraData; its boolean
        // result is not used.
        for (Iterator<Map.Entry<String, IUrlInterceptor>> it = interceptors.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, IUrlInterceptor> item = it.next();
            if (item == null) {
                continue;
            }
            if ("applink_sdk".equals(item.getKey())) {
                AlibcLogger.i(logTag, "execute applink");
                item.getValue().interceptor(routeRequest, extraData);
            }
        }
        // Returns true once the request is built and passes checkNative, whether or not an
        // applink_sdk interceptor is registered.
        return true;
    }

    /**
     * Implementations are created by reflection in registerInterceptor, so they need an accessible
     * no-argument constructor.
     */
    public interface IUrlInterceptor {

        /**
         * 是否拦截url
         * @param request url转为request
         * @param extraData extra
         *
         * @return boolean
         */
        boolean interceptor(RouteRequest request, Bundle extraData);
    }
}

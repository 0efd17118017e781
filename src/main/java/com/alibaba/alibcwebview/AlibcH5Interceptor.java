/*
 * Intercepts routing to add the tracking parameters held in AlibcTradeContext to a URL. UrlParser
 * splits the raw URL, the missing track parameters are added to its query map, and the URL is
 * rebuilt from base, query and fragment. Only when the result differs from the raw URL and the
 * page type is h5 does it load the new URL in the h5 container and return true. Every other path
 * returns false and lets routing continue.
 */
package com.alibaba.alibcwebview;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.container.AlibcContainerManager;
import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlibcH5Interceptor implements AlibcInterceptCenter.IUrlInterceptor {

    private static final String TAG = AlibcH5Interceptor.class.getSimpleName();

    @Override
    public boolean interceptor(RouteRequest routeRequest, Bundle bundle) {
        if (routeRequest == null) {
            return false;
        }
        AlibcTradeContext tradeContext = AlibcTradeContext.getInstance();

        // 无交易activity和webview不拦截，直接handle
        if (tradeContext.mActivity == null || tradeContext.mActivity.get() == null || tradeContext.mWebView == null || tradeContext.mWebView.get() == null) {
            return false;
        }

        Map<String, String> trackParams = tradeContext.trackParams;
        UrlParser urlParser = new UrlParser(routeRequest.getRawUrl());
        String buildUrl;
        // With no track parameters the URL is used unchanged, so it equals the raw URL and nothing
        // is intercepted.
        if (trackParams != null && trackParams.size() > 0) {
            Map<String, List<String>> params = urlParser.params;
            if (params == null) {
                params = new HashMap<String, List<String>>(16);
            }
            String key;
            String value;
            if (trackParams != null) {

                for (Map.Entry<String, String> entry : trackParams.entrySet()) {
                    key = entry.getKey();
                    value = entry.getValue();
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        // 过滤空字段
                        continue;
                    }
                    if (!params.containsKey(key)) {
                        // 只添加url链接中没有的参数，不覆盖已有参数
                        List<String> list = new ArrayList<String>(2);
                        list.add(value);
                        params.put(key, list);
                    }

                }
            }
            // 合并url参数
            int fragmentIndex = urlParser.url.indexOf("#");
            // The '?' is searched for only before the '#', so a '?' inside the fragment doesn't
            // count. For "p?x=1#top" with track params x=2 and y=3, params becomes x=[1], y=[3],
            // the base is "p" and the rebuilt URL is "p?x=1&y=3#top".
            int index = -1 == fragmentIndex ? urlParser.url.indexOf("?") : urlParser.url.substring(0, fragmentIndex).indexOf("?");
            StringBuilder builder = new StringBuilder();
            if (-1 != index) {
                builder.append(urlParser.url.substring(0, index));
            } else {
                int hashIndex = urlParser.url.indexOf("#");
                if (-1 != hashIndex) {
                    builder.append(urlParser.url.subSequence(0, hashIndex));
                } else {
                    builder.append(urlParser.url);
                }
            }
            String query = UrlParser.buildQuery(params);
            if (query != null) {
                builder.append("?");
                builder.append(query);
            }

            if (urlParser.fragment != null) {
                builder.append("#");
                builder.append(urlParser.fragment);
            }
            buildUrl = builder.toString();
        } else {
            // trackParams中无参数，url无需拼接，直接使用原url
            buildUrl = urlParser.url;
        }

        if (TextUtils.isEmpty(buildUrl)) {
            return false;
        }

        // When every track key is already in the URL, the rebuilt string can equal the raw one, as
        // with "p?x=1" and x=2, and then no reload happens.
        if (!buildUrl.equals(routeRequest.getRawUrl())) {
            // url有变化，路由拦截重新拉链接
            String pageType = routeRequest.getPageType();
            if ("h5".equals(pageType)) {
                // The reload happens only for h5 pages; after it, true marks the request as
                // intercepted.
                AlibcContainerManager.loadUrl(pageType, buildUrl, bundle != null ? bundle.getString("sessionId") : "");
                AlibcLogger.i(TAG, "reload url: " + buildUrl);
                return true;
            }
        }
        return false;
    }
}

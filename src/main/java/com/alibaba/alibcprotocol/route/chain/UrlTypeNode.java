/*
 * Second step of the route chain: sets the request's pageType to the type of the first configured
 * URL-type entry whose patterns match the current raw URL. It falls back to "h5" when there is no
 * config, no entry or no match. BizPatternNode reads this pageType to decide how parameters are
 * added to the URL.
 */
package com.alibaba.alibcprotocol.route.chain;

import com.alibaba.alibcprotocol.callback.RouteRequestCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.UrlTypeDO;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;

import java.util.List;

public final class UrlTypeNode implements RouteHandler {

    private RouteHandler nextNode;

    @Override
    public final void setNext(final RouteHandler next) {
        this.nextNode = next;
    }

    @Override
    public final RouteRequest handle(final RouteRequest routeRequest, final AlibcBizParams bizParams, final RouteRequestCallback requestCallback) {
        ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
        label:
        if (configDO != null) {
            List<UrlTypeDO> urlTypeConfig = configDO.getUrlTypeConfig();
            if (urlTypeConfig != null && urlTypeConfig.size() > 0) {
                for (UrlTypeDO typeDO : urlTypeConfig) {
                    String[] pattern = typeDO.getPattern();
                    String type = typeDO.getType();
                    // Read inside the loop but never changed by it, so every entry is checked
                    // against the URL that SuiteNode left.
                    String rawUrl = routeRequest.getRawUrl();
                    boolean match = AlibcProtocolUtils.urlCheck(pattern, rawUrl);
                    if (match) {
                        routeRequest.setPageType(type);
                        if ("miniapp".equals(type)) {
                            routeRequest.setRawUrl(rawUrl);
                        }
                        // Leaving the labelled block skips the "h5" fallback below, so a matched
                        // type is kept.
                        break label;
                    }
                }
            }
            // 未匹配到任何类型时按H5处理
            routeRequest.setPageType("h5");
        } else {
            routeRequest.setPageType("h5");
        }
        if (nextNode != null) {
            nextNode.handle(routeRequest, bizParams, requestCallback);
        } else {
            String nodeName = UrlTypeNode.class.getSimpleName();
            requestCallback.onBuildComplete(nodeName);
        }
        return routeRequest;
    }

}

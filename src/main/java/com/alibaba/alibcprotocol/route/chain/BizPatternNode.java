/*
 * Third step of the route chain: classifies the request URL into a business type using configured
 * patterns, then rewrites the URL with the item id or shop id from bizParams and with the ttid.
 * Mini app pages (pageType "miniapp", set earlier by UrlTypeNode) get their parameters merged by
 * reassembling the URL. Other pages get them appended as query text. The rewritten URL is stored
 * back into the request before the next handler runs, or onBuildComplete is reported when this
 * node is last.
 */
package com.alibaba.alibcprotocol.route.chain;

import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.callback.RouteRequestCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.BizPatternDO;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.security.AlibcSecurityGuard;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BizPatternNode implements RouteHandler {

    private static final String TAG = BizPatternNode.class.getSimpleName();
    private RouteHandler nextNode;

    @Override
    public final void setNext(final RouteHandler next) {
        nextNode = next;
    }

    @Override
    public final RouteRequest handle(final RouteRequest routeRequest, final AlibcBizParams bizParams, final RouteRequestCallback requestCallback) {
        ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
        // The first pattern entry whose patterns match the raw URL decides bizType. When none
        // matches, bizType keeps its earlier value.
        loop:
        if (configDO != null) {
            List<BizPatternDO> patternDOList = configDO.getBizPattern();
            if (patternDOList != null && patternDOList.size() > 0) {
                for (BizPatternDO patternDO : patternDOList) {
                    String code = patternDO.getBizCode();
                    String[] pattern = patternDO.getPattern();
                    boolean flag = AlibcProtocolUtils.urlCheck(pattern, routeRequest.getRawUrl());
                    if (flag) {
                        routeRequest.setBizType(code);
                        break loop;
                    }
                }
            }
        }
        String url = routeRequest.getRawUrl();
        String pageType = routeRequest.getPageType();
        String bizType = routeRequest.getBizType();

        // Mini app branch: the parameter map always holds ttid, and adds id for "detail" or
        // shop_id for "shop". Non-empty extParams entries are put last, so they overwrite any of
        // these keys.
        if ("miniapp".equals(pageType)) {
            Map<String, String> data = new HashMap<>(16);
            data.put("ttid", AlibcTradeCommon.ttid);
            if ("detail".equals(bizType)) {
                if (bizParams != null) {
                    String itemId = normalizeItemId(bizParams.getId());
                    if (!TextUtils.isEmpty(itemId)) {
                        data.put("id", itemId);
                    } else {
                        AlibcLogger.e(TAG, "itemId is empty");
                    }
                }
            } else if ("shop".equals(bizType)) {
                if (bizParams != null) {
                    String shopId = bizParams.getShopId();
                    if (!TextUtils.isEmpty(shopId)) {
                        data.put("shop_id", shopId);
                    } else {
                        AlibcLogger.e(TAG, "shopId is empty");
                    }
                }
            }
            if (bizParams != null) {
                Map<String, String> params = bizParams.getExtParams();
                if (params != null) {
                    Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            data.put(key, value);
                        }
                    }
                }
            }
            // On an exception the URL stays unchanged and onBuildFail is reported, but the chain
            // below still runs with that URL.
            try {
                url = AlibcProtocolUtils.reAssembleUrl(url, data, false, null);
            } catch (Exception e) {
                AlibcLogger.e(TAG, "found exception: " + e.getMessage() + ", url=" + url);
                requestCallback.onBuildFail(AlibcProtocolConstant.MINIAPP_URL_INVALID_CODE, "[BizPattern]url is invalid");
            }
        } else {
            if ("detail".equals(bizType)) {
                if (bizParams != null) {
                    String itemId = normalizeItemId(bizParams.getId());
                    if (!TextUtils.isEmpty(itemId)) {
                        url = appendIdToDetailUrl(url, itemId);
                    }
                }
            } else if ("shop".equals(bizType)) {
                if (bizParams != null) {
                    String shopId = bizParams.getShopId();
                    if (!TextUtils.isEmpty(shopId)) {
                        url = appendShopIdToUrl(url, shopId);
                    }
                }
            }
            // 在链接末尾追加ttid参数
            String ttid = AlibcTradeCommon.ttid;
            if (!TextUtils.isEmpty(url)) {
                int index = url.indexOf("?");
                if (url.contains("?")) {
                    String values = url.substring(index);
                    if (!TextUtils.isEmpty(values)) {
                        url = url + "&ttid=" + ttid;
                    } else {
                        url = url + "ttid=" + ttid;
                    }
                } else {
                    url = url + "?ttid=" + ttid;
                }
            }
        }
        routeRequest.setRawUrl(url);

        // The next handler's return value is not needed, because every handler changes and returns
        // this same request object.
        if (nextNode != null) {
            nextNode.handle(routeRequest, bizParams, requestCallback);
        } else {
            String nodeName = BizPatternNode.class.getSimpleName();
            requestCallback.onBuildComplete(nodeName);
        }
        return routeRequest;
    }

    /**
     * 非纯数字的商品ID交由安全组件解析为数字ID，解析失败时原样返回
     */
    private static String normalizeItemId(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return "";
        }
        // All-digit ids such as "123" pass through untouched; any other id goes to the security
        // guard.
        if (itemId.matches("^\\d+$")) {
            return itemId;
        }
        // Starts at 0 so that a thrown exception leaves a value the check below treats as
        // unresolved, and the original string is returned.
        Long id = 0L;
        try {
            id = AlibcSecurityGuard.getInstance().analyseItemId(itemId);
        }catch (Exception e){
            AlibcLogger.e(TAG, "入参itemId=" + itemId +", 异常：" + e.getMessage());
        }
        // Null and 0 both mean no numeric id was found; a result of 456, for example, returns
        // "456".
        if (id != null && id != 0) {
            return String.valueOf(id);
        }
        return itemId;
    }

    /**
     * Appends "&id=" when a "?" appears after the first character, otherwise "?id=". An empty raw
     * URL gives "", and so does an exception during formatting.
     */
    private static String appendIdToDetailUrl(final String raw, String id) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        String url = raw;
        try {
            String format;
            int idIndex = raw.indexOf("?");
            if (idIndex > 0) {
                format = "&id=%s";
            } else {
                format = "?id=%s";
            }
            url = url + String.format(format, id);
        } catch (Exception e) {
            AlibcLogger.e(TAG, "拼接详情链接异常: " + e.getMessage());
            url = "";
        }
        return url;
    }

    private static String appendShopIdToUrl(final String raw, String shopId) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        String url = raw;
        try {
            int idIndex = raw.indexOf("?");
            int pos = idIndex > 0 ? idIndex : raw.length();
            url = raw.substring(0, pos);
            url = url + String.format("?shop_id=%s", shopId);
        } catch (Exception e) {
            AlibcLogger.e(TAG, "拼接店铺链接异常: " + e.getMessage());
            url = "";
        }
        return url;
    }

}

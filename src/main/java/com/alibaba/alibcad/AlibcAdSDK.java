/*
 * Adapts the ad SDK to the ad proxy interface: it starts the SDK, pulls a click id out of a URL,
 * sends conversion reports and turns their responses into plain string maps. Both executeConvert
 * overloads settle the page and business types and route through AlibcAdCommitter, which forwards
 * to whatever IAlibcAdProxy the proxy lookup returns.
 */
package com.alibaba.alibcad;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.CpsCommitCallback;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAdProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.taobao.alimama.bc.api.AdSDK;
import com.taobao.alimama.bc.service.CommonService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

public class AlibcAdSDK implements IAlibcAdProxy {

    private static final String LOG_TAG = AlibcAdSDK.class.getSimpleName();

    @Override
    public void init() {
        // Starts the ad SDK with the shared application context; getClickId and commitTaokeInfo
        // use services obtained from it.
        AdSDK.initSDK(AlibcTradeCommon.context);
        AlibcLogger.i(LOG_TAG, "ad sdk init success");
    }

    @Override
    public String getClickId(String url, boolean isHandlePageType) {
        // When set, the pid from the shared taoke params and fixed tracking entries are merged
        // into the URL first. With no taoke params, the pid is an empty string.
        if (isHandlePageType) {
            // 拼接百川聚合链接协议参数
            AlibcTaokeParams params = AlibcTradeContext.getInstance().taokeParams;
            String pid = "";
            if(params != null) {
                pid = params.pid;
            }
            Map<String, String> paramMap = new HashMap<>(16);
            paramMap.put("epid", pid);
            paramMap.put("", "baichuan");
            paramMap.put("etype", "2");
            // 该字段置空
            paramMap.put("eads", "");
            // 先重组url
            try {
                url = AlibcProtocolUtils.reAssembleUrl(url, paramMap, false, null);
            } catch (Exception e) {
                // Any failure while rebuilding the URL surfaces as an unchecked
                // IllegalStateException rather than falling back to the original URL.
                throw new IllegalStateException(e);
            }
            AlibcLogger.i(LOG_TAG, "after build params: url = " + url);
        }
        String clickId;
        try {
            // The URL is percent-decoded as UTF-8 before extraction. Java always supports UTF-8,
            // so the catch below is not expected to fire.
            clickId = AdSDK.getService(CommonService.class).handleAdUrlForClickId(URLDecoder.decode(url, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // Callers never receive null: a URL without a click id yields an empty string.
        if (clickId == null) {
            return "";
        } else {
            return clickId;
        }
    }

    @Override
    public void commitTaokeInfo(String url, Map<String, String> valueParam, final CpsCommitCallback callback) {
        // Wraps the protocol callback in the ad SDK's callback type. The callback is used without
        // a null check, so it must be non-null.
        AdSDK.getService(CommonService.class).commitTaokeInfo(url, valueParam, new com.taobao.alimama.bc.cps.CpsCommitCallback() {
            @Override
            public void onSuccess(MtopResponse mtopResponse) {
                callback.onSuccess(parseCommitResult(mtopResponse));
            }
            @Override
            public void onFail(String code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * Returns an empty map when the response has no data object. It also returns an empty map when
     * get throws because "url" or "status" is absent, since every put comes after all reads.
     */
    private static Map<String, String> parseCommitResult(MtopResponse mtopResponse) {
        Map<String, String> convertResultMap = new HashMap<>(16);
        JSONObject dataJsonObject = mtopResponse.getDataJsonObject();
        if (dataJsonObject != null) {
            String url = "";
            String status = "";
            String recoveryId = "";
            try {
                url = String.valueOf(dataJsonObject.get("url"));
                status = String.valueOf(dataJsonObject.get("status"));
                // opt returns null for a missing key, and String.valueOf turns that into "null",
                // which the lines below map to an empty string.
                recoveryId = String.valueOf(dataJsonObject.opt(""));
                // 为空或者null的, url/status直接返回空
                url = "".equals(url) ? "" : url;
                // A JSON null status also prints as "null" and is stored as an empty string.
                status = "null".equals(status) ? "" : status;
                recoveryId = "null".equals(recoveryId) ? "" : recoveryId;
                convertResultMap.put("url", url);
                convertResultMap.put("status", status);
                convertResultMap.put("", recoveryId);
            } catch (Exception e) {
                AlibcLogger.e(LOG_TAG, "解析json对象异常: " + e.getMessage());
            }
        }
        return convertResultMap;
    }

    @Override
    public void executeConvert(boolean isTaobaoPage, String type, String url, String recoveryId, CpsCommitCallback callBack) {
        String pageType = isTaobaoPage ? "" : "";
        AlibcLogger.i(LOG_TAG, "page type: " + pageType + "" + type);
        // Leaves the decision whether to report at all to AlibcAdCommitter.
        AlibcAdCommitter.commitTaokeInfo(url, type, pageType, recoveryId, callBack);
    }

    @Override
    public void executeConvert(RouteRequest request, String url, String recoveryId, CpsCommitCallback callBack) {
        // Here the page and business types come from the route request instead of a boolean flag.
        String pageType = request.getPageType();
        String type = request.getBizType();
        AlibcLogger.i(LOG_TAG, "page type: " + pageType + "" + type);
        AlibcAdCommitter.commitTaokeInfo(url, type, pageType, recoveryId, callBack);
    }
}

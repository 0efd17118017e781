/*
 * Implements the common service. It uploads a CPS trace, made of a URL plus extra parameters, to
 * the "OPEN" Mtop instance and reports the outcome through an optional callback. It also derives
 * click ids for ad URLs via CpsUrlHelper. commitTaokeInfo packs its arguments into a
 * CpsTrackBuilder, and CpsTrackListener reads the url and callback from it when the response
 * arrives.
 */
package com.taobao.alimama.bc.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.alimama.bc.CpsUrlHelper;
import com.taobao.alimama.bc.api.ServiceBase;
import com.taobao.alimama.bc.cps.CpsCommitCallback;
import com.taobao.alimama.bc.cps.CpsTrackBuilder;
import com.taobao.alimama.bc.cps.CpsTrackListener;
import com.taobao.alimama.bc.net.request.BCCpsTraceSendRequest;
import com.taobao.alimama.bc.service.CommonService;
import com.taobao.alimama.bc.util.EventLogger;
import com.taobao.alimama.bc.util.UtLogger;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.intf.Mtop;

public class CommonServiceImpl extends ServiceBase implements CommonService {

    @Override
    public void commitTaokeInfo(String url, Map<String, String> extParams, CpsCommitCallback callback) {
        CpsTrackBuilder builder = new CpsTrackBuilder();
        builder.url = url;
        builder.extParams = extParams;
        builder.callback = callback;
        // The parameters are serialized once so that the same JSON string feeds the empty-url
        // event, the request body, the step log and the listener's logs.
        String extParamsJson = JSONObject.toJSONString(builder.extParams);
        // A null or empty url fails at once with code 29999 and sends no request. The callback may
        // be null, in which case the failure is only tracked.
        if (TextUtils.isEmpty(builder.url)) {
            UtLogger.trackEvent("upload_url_invalid", "url=" + builder.url, "extParams=" + extParamsJson);
            if (builder.callback != null) {
                builder.callback.onFail("29999", "taoke url is NULL!!");
            }
            return;
        }
        Map<String, String> variableMap = new HashMap<>(2);
        variableMap.put("url", builder.url);
        variableMap.put("extParams", extParamsJson);
        BCCpsTraceSendRequest request = new BCCpsTraceSendRequest();
        // The body is a JSON object with keys url and extParams, and extParams holds the
        // already-serialized JSON as a string value.
        request.variableMap = JSONObject.toJSONString(variableMap);
        EventLogger.logStep("commit_cps_info_send_request", "extParam=" + extParamsJson + ",url=" + builder.url);
        MtopBusiness business = MtopBusiness.build(Mtop.getMtopInstance("OPEN"), request);
        // Both the socket and connection timeouts are 15000 ms.
        business.setSocketTimeoutMilliSecond(15000);
        business.setConnectionTimeoutMilliSecond(15000);
        business.setOpenBiz("baichuan");
        // Success and failure are delivered later through the listener, not through this method's
        // return.
        business.registerListener(new CpsTrackListener(builder, extParamsJson)).startRequest();
    }

    @Override
    public String handleAdUrl(String openUrl) {
        // Returns the whole URL as rewritten by CpsUrlHelper.appendClickId, and logs the input and
        // output URLs side by side.
        String taokeReplacedUrl = CpsUrlHelper.appendClickId(openUrl);
        EventLogger.logStep("common_handler_url", "original_uri=" + openUrl, "new_url=" + taokeReplacedUrl);
        return taokeReplacedUrl;
    }

    @Override
    public String handleAdUrlForClickId(String openUrl) {
        // Unlike handleAdUrl, this returns only the generated click id, not a URL.
        String clickId = CpsUrlHelper.generateClickId(openUrl);
        EventLogger.logStep("common_handler_url", "original_uri=" + openUrl, "clickId=" + clickId);
        return clickId;
    }
}

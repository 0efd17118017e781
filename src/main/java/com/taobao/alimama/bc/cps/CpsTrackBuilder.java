/*
 * Holds the url, extra parameters and callback of one CPS trace upload. Callers fill the public
 * fields directly, and the same instance is passed to CpsTrackListener, which reads url and
 * callback when the response arrives. commit() runs the same steps as
 * CommonServiceImpl.commitTaokeInfo: it rejects an empty url, then builds the JSON body and starts
 * the Mtop request with 15000 ms timeouts.
 */
package com.taobao.alimama.bc.cps;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.alimama.bc.net.request.BCCpsTraceSendRequest;
import com.taobao.alimama.bc.util.EventLogger;
import com.taobao.alimama.bc.util.UtLogger;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.intf.Mtop;

public final class CpsTrackBuilder {
    /**
     * The error code and message passed to onFail when the url is empty.
     */
    private static final String ERROR_CODE_URL_EMPTY = "29999";
    private static final String MSG_URL_EMPTY = "taoke url is NULL!!";
    private static final String ERROR_CODE_URL_INVALID = "39999";
    private static final String MSG_URL_INVALID = "commit taoke result url invalid";

    /**
     * The listener reads url for its failure logs and calls callback. A null callback leaves
     * outcomes logged but unreported.
     */
    public String url;
    public Map<String, String> extParams;
    public CpsCommitCallback callback;

    /**
     * Each setter returns this so calls can be chained before commit().
     */
    private CpsTrackBuilder setCallback(CpsCommitCallback callback) {
        this.callback = callback;
        return this;
    }

    private CpsTrackBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    private CpsTrackBuilder setExtParams(Map<String, String> data) {
        this.extParams = data;
        return this;
    }

    private void commit() {
        final String extParamsJson = JSONObject.toJSONString(extParams);
        if (TextUtils.isEmpty(url)) {
            UtLogger.trackEvent("upload_url_invalid", "url=" + url, "extParams=" + extParamsJson);
            if (callback != null) {
                callback.onFail(ERROR_CODE_URL_EMPTY, MSG_URL_EMPTY);
            }
            return;
        }
        Map<String, String> variableMap = new HashMap<>(2);
        variableMap.put("url", url);
        variableMap.put("extParams", extParamsJson);
        BCCpsTraceSendRequest request = new BCCpsTraceSendRequest();
        request.variableMap = JSONObject.toJSONString(variableMap);
        EventLogger.logStep("commit_cps_info_send_request", "extParam=" + extParamsJson + ",url=" + url);
        MtopBusiness b = MtopBusiness.build(Mtop.getMtopInstance("OPEN"), request);
        b.setSocketTimeoutMilliSecond(15000);
        b.setConnectionTimeoutMilliSecond(15000);
        b.setOpenBiz("baichuan");
        // Passing this rather than copies lets the listener see the builder's callback and url at
        // response time.
        b.registerListener(new CpsTrackListener(this, extParamsJson)).startRequest();
    }
}

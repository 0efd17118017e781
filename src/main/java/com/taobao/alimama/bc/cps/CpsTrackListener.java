/*
 * Handles the Mtop response to one CPS trace upload. Business errors (onError) and system errors
 * (onSystemError) take the same path: the return code and message are logged locally and committed
 * as the upload_cps_track_failure event, then passed to onFail. onSuccess logs the response data
 * JSON and hands the full MtopResponse to the callback. The builder is shared with the code that
 * started the request, so its callback and url are read at response time.
 */
package com.taobao.alimama.bc.cps;

import com.taobao.alimama.bc.util.EventLogger;
import com.taobao.alimama.bc.util.UtLogger;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

// Logs the outcome of a CPS trace upload and passes it on to the builder's callback.
public final class CpsTrackListener implements IRemoteBaseListener {
    final CpsTrackBuilder builder;
    /**
     * The serialized extra parameters, computed once by the caller and repeated in every log line.
     */
    final String extParamsJson;

    public CpsTrackListener(CpsTrackBuilder builder, String extParamsJson) {
        this.builder = builder;
        this.extParamsJson = extParamsJson;
    }

    @Override
    public final void onError(int index, MtopResponse mtopResponse, Object obj) {
        // The Mtop return code and message become onFail's error and msg arguments unchanged.
        String errorCode = mtopResponse.getRetCode();
        String msg = mtopResponse.getRetMsg();
        EventLogger.logStep("upload_cps_track_failure", "url=" + builder.url, "extParams=" + extParamsJson,
                "errorMsg=" + msg, "errorCode=" + errorCode);
        UtLogger.trackEvent("upload_cps_track_failure", "url=" + builder.url, "extParams=" + extParamsJson,
                "errorMsg=" + msg, "errorCode=" + errorCode);
        if (builder.callback != null) {
            builder.callback.onFail(errorCode, msg);
        }
    }

    @Override
    public final void onSuccess(int i, MtopResponse mtopResponse, BaseOutDo baseOutDo, Object obj) {
        // A success is neither logged nor tracked when no callback is set, whereas failures are
        // always logged.
        if (builder.callback != null) {
            String responseInfo = null;
            // responseInfo stays null when the response or its data is missing, so the log shows
            // "response=null".
            if (mtopResponse != null && mtopResponse.getDataJsonObject() != null) {
                responseInfo = mtopResponse.getDataJsonObject().toString();
            }
            EventLogger.logStep("upload_cps_track_success", "response=" + responseInfo, "extParams=" + extParamsJson);
            UtLogger.trackEvent("upload_cps_track_success", "response=" + responseInfo, "extParams=" + extParamsJson);
            // The callback gets the raw MtopResponse, not the extracted data string.
            builder.callback.onSuccess(mtopResponse);
        }
    }

    @Override
    public final void onSystemError(int index, MtopResponse mtopResponse, Object obj) {
        String errorCode = mtopResponse.getRetCode();
        String msg = mtopResponse.getRetMsg();
        EventLogger.logStep("upload_cps_track_failure", "url=" + builder.url, "extParams=" + extParamsJson,
                "errorMsg=" + msg, "errorCode=" + errorCode);
        UtLogger.trackEvent("upload_cps_track_failure", "url=" + builder.url, "extParams=" + extParamsJson,
                "errorMsg=" + msg, "errorCode=" + errorCode);
        if (builder.callback != null) {
            builder.callback.onFail(errorCode, msg);
        }
    }
}

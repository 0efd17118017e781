/*
 * Runs Alitelecom's free-data-flow check for a URL and passes the response's return code and URL
 * to the given callback.
 */
package com.taobao.avplayer;

import com.taobao.avplayer.common.TelecomCheckAdapter;
import com.taobao.avplayer.common.TelecomCheckCallback;
import com.taobao.avplayer.utils.DWLogger;
import com.taobao.chargecenter.Alitelecom;
import com.taobao.chargecenter.AlitelecomCallback;
import com.taobao.chargecenter.response.CheckFreeDataFlowResponse;

public class TelecomAdapter implements TelecomCheckAdapter {

    @Override
    public void checkFreeDataFlow2(String url, final TelecomCheckCallback alitelecomCheckCallback) {

        try {
            // Anything thrown while starting the check is caught and only its message logged; no
            // result reaches the callback from that path.
            Alitelecom.instance().checkFreeDataFlow(url, new AlitelecomCallback<CheckFreeDataFlowResponse>() {
                @Override
                public void a(CheckFreeDataFlowResponse checkFreeDataFlowResponse) {
                    // A null callback is allowed; the response is then dropped.
                    if (alitelecomCheckCallback != null) {
                        alitelecomCheckCallback.onResult(checkFreeDataFlowResponse.getRetCode(), checkFreeDataFlowResponse.getRetUrl());
                    }
                }
            });
        } catch (Throwable e) {
            DWLogger.e(e.getMessage());
        }
    }

    @Override
    public void checkFreeDataFlowWithExtra(String url, final TelecomCheckCallback alitelecomCheckCallback, Object extras) {
        try {
            // Same request as checkFreeDataFlow2; extras are not passed to the check.
            Alitelecom.instance().checkFreeDataFlow(url, new AlitelecomCallback<CheckFreeDataFlowResponse>() {
                @Override
                public void a(CheckFreeDataFlowResponse checkFreeDataFlowResponse) {
                    if (alitelecomCheckCallback != null) {
                        alitelecomCheckCallback.onResult(checkFreeDataFlowResponse.getRetCode(), checkFreeDataFlowResponse.getRetUrl());
                    }
                }
            });
        } catch (Throwable e) {
            DWLogger.e(e.getMessage());
        }
    }
}

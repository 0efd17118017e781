package com.callato.mfhk.extend;

import java.util.Map;

/**
 * Alipay's payV2 answer: resultStatus "9000" means paid; result is the signed text to check on the server.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * A null map leaves both fields null, so callers must handle a null status.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

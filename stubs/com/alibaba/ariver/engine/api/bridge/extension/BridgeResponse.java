// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the answer of a bridge API; an error answers {error, errorMessage}.
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public class BridgeResponse {

    public static final BridgeResponse SUCCESS = new BridgeResponse(successJSON());
    public static final Error NOT_FOUND = new Error(1, "not found");
    public static final Error INVALID_PARAM = new Error(2, "invalid parameter");
    public static final Error UNKNOWN_ERROR = new Error(3, "unknown error");
    public static final Error FORBIDDEN_ERROR = new Error(4, "forbidden");

    private final JSONObject data;

    public BridgeResponse(JSONObject data) {
        this.data = data;
    }

    /** A fresh copy of the answer, so a caller's changes never touch the shared constants. */
    public JSONObject get() {
        return data == null ? null : new JSONObject(data);
    }

    public static Error newError(int code, String message) {
        return new Error(code, message);
    }

    public static NamedValue newValue(String name, Object value) {
        return new NamedValue(name, value);
    }

    private static JSONObject successJSON() {
        JSONObject json = new JSONObject();
        json.put("success", true);
        return json;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }

    public static class Error extends BridgeResponse {
        private final int errorCode;
        private final String errorMessage;

        public Error(int errorCode, String errorMessage) {
            super(errorJSON(errorCode, errorMessage));
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        private static JSONObject errorJSON(int code, String message) {
            JSONObject json = new JSONObject();
            json.put("error", code);
            json.put("errorMessage", message);
            return json;
        }
    }

    /** A successful answer carrying one named value. */
    public static class NamedValue extends BridgeResponse {
        public NamedValue(String name, Object value) {
            super(valueJSON(name, value));
        }

        private static JSONObject valueJSON(String name, Object value) {
            JSONObject json = new JSONObject();
            json.put(name, value);
            return json;
        }
    }
}

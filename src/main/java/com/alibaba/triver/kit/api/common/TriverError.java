/*
 * Enumerates general launch errors, each pairing a code string with a string resource id, and
 * turns one into a JSON object whose message is looked up when asked for.
 */
package com.alibaba.triver.kit.api.common;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.R;
import com.alibaba.triver.kit.api.utils.InternationalUtil;

public enum TriverError {

    /**
     * Codes carry mixed prefixes (AI_, AC_, RT_ or none); the first shares both its code and its
     * resource with TriverErrors.AI_EMPTY_REQUEST_APP.
     */
    EMPTY_REQUEST_APP("AI_EMPTY_REQUEST_APP", R.string.triver_appinfo_empty_request_app),
    SYSTEM_ERROR("AC_SYSTEM_ERROR", R.string.triver_system_error),
    INVALID_APP_URL("AC_INVALID_APP_URL", R.string.triver_appinfo_invalid_app_url),
    BAD_APP_CONFIG("AC_BAD_APP_CONFIG", R.string.triver_appinfo_bad_app_config),
    PARAM_ERROR("AC_PARAM_ERROR", R.string.triver_appinfo_param_error),
    INVALID_OPERATION("INVALID_OPERATION", R.string.triver_appinfo_invalid_operation),
    JSC_INIT_TIMEOUT("RT_JSC_INIT_TIMEOUT", R.string.triver_appinfo_jsc_init_timeout),
    LAUNCHER_COMMON_ERROR("AC_LAUNCHER_COMMON_ERROR", R.string.triver_appinfo_launcher_common_error);

    public String errorCode;
    public int errorMsgResId;

    TriverError(String errorCode, int errorMsgResId) {
        this.errorCode = errorCode;
        this.errorMsgResId = errorMsgResId;
    }

    /**
     * Builds a new JSONObject on every call; the message is resolved from the resource id through
     * InternationalUtil at that moment, not stored.
     */
    public JSONObject toJson() {
        JSONObject errObj = new JSONObject();
        errObj.put("errorCode", errorCode);
        errObj.put("errorMsg", InternationalUtil.getString(errorMsgResId));
        return errObj;
    }

}

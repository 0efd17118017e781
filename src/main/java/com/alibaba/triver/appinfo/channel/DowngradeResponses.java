/*
 * Builds and recognizes a failed response that marks a fall back to the default request path.
 * createDowngradeResponse sets success to false and attaches the shared error code and a fixed
 * message. isDowngradeResponse also treats a null response as a downgrade, so callers handle a
 * missing response and a marked one the same way.
 */
package com.alibaba.triver.appinfo.channel;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.CommonResponse;

import java.util.List;

public class DowngradeResponses {

    private static final String DOWNGRADE_ERROR_CODE = "ERR_DOWNGRADE_TO_DEFAULT_REQUEST";

    public static CommonResponse<List<TriverAppModel>, JSONObject> createDowngradeResponse() {
        CommonResponse<List<TriverAppModel>, JSONObject> commonResponse = new CommonResponse<List<TriverAppModel>, JSONObject>();
        commonResponse.success = false;
        commonResponse.errorCode = DOWNGRADE_ERROR_CODE;
        commonResponse.errorMsg = "出现异常降级到mtop请求";
        return commonResponse;
    }

    public static boolean isDowngradeResponse(CommonResponse<List<TriverAppModel>, JSONObject> commonResponse) {
        if (commonResponse == null) {
            return true;
        }
        // A null errorCode does not match, so an ordinary failure is not treated as a downgrade.
        if (TextUtils.equals(DOWNGRADE_ERROR_CODE, commonResponse.errorCode)) {
            return true;
        }
        return false;
    }

}

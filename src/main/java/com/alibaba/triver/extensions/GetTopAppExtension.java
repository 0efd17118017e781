/*
 * Fetches the set of top app ids synchronously, using a request client given a parameter object
 * built from two nulls. It then collects the non-empty app_id value of each object in the response
 * array. On failure the error message is logged and the empty set is returned, so a failed request
 * gives an empty set rather than null.
 */
package com.alibaba.triver.extensions;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.network.CommonResponse;
import com.alibaba.triver.point.GetTopAppPoint;
import com.alibaba.triver.request.topApp.GetTopAppClient;

import java.util.HashSet;
import java.util.Set;

public class GetTopAppExtension implements GetTopAppPoint {
    @Override
    public Set<String> getTopApp() {
        GetTopAppClient.getTopAppParam getTopAppParam = new GetTopAppClient.getTopAppParam(null, null);
        Set<String> appIds = new HashSet<>();
        CommonResponse<JSONArray> commonResponse = new GetTopAppClient().execute(getTopAppParam);
        if (commonResponse.success) {
            JSONArray successData = commonResponse.successData;
            if (successData != null && successData.size() > 0) {
                int size = successData.size();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = successData.getJSONObject(i);
                    // Null or empty entries and entries lacking app_id are skipped, and duplicate
                    // ids collapse into one in the set.
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        String key = jsonObject.getString("app_id");
                        if (!TextUtils.isEmpty(key)) {
                            appIds.add(key);
                        }
                    }
                }
            }
        } else {
            RVLogger.e("AriverTriver", "getTopAppError: " + commonResponse.errorMsg);
        }
        return appIds;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}

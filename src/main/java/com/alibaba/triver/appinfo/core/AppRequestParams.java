/*
 * Holds one app-info request: a main app id and version pair, extra apps keyed by id with a
 * version or "*", request flags and startup data. getRequests turns it into a JSON array with the
 * main app first, then each extra app in the map's iteration order. A "*" version is sent without
 * a version field, and only the main entry carries params.
 */
package com.alibaba.triver.appinfo.core;

import android.os.Bundle;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppRequestParams implements Serializable {

    public Pair<String, String> mainRequest;
    public String mainRequestType;
    public JSONObject params;
    public String oriUrl;
    public Bundle startParams;
    public boolean notOnline = false;
    public boolean needCache = true;
    public Map<String, String> extRequest;

    public JSONArray getRequests() {
        if (extRequest == null) {
            extRequest = new HashMap<String, String>();
        }
        if (mainRequest != null) {
            // Removes the main app from extRequest so it is not requested twice; this changes the
            // field, creating it when null. E.g. main (A, "*") with extRequest {A: 1, B: 2} gives
            // [{appId: A}, {appId: B, version: 2}].
            extRequest.remove(mainRequest.first);
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject mainObj = null;
        if (mainRequest != null) {
            mainObj = new JSONObject();
            mainObj.put("appId", mainRequest.first);
            if (mainRequest.second != null && !"*".equals(mainRequest.second)) {
                mainObj.put("version", mainRequest.second);
            }
            if (this.params!=null) {
                mainObj.put("params", params);
            }
            jsonArray.add(mainObj);
        }
        if (extRequest != null && !extRequest.isEmpty()) {
            for (String key : extRequest.keySet()) {
                JSONObject obj = new JSONObject();
                obj.put("appId", key);
                String version = extRequest.get(key);
                if (!"*".equals(version)) {
                    obj.put("version", version);
                }
                jsonArray.add(obj);
            }
        }
        return jsonArray;
    }
}

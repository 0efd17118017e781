/*
 * Wraps a video source JSON object and reads cacheKey, length and definition lazily, caching each
 * after the first useful read.
 */
package com.taobao.avplayer;

import android.text.TextUtils;

import org.json.JSONObject;

public class VideoSourceInfo {

    private JSONObject json;

    private String definition;

    /**
     * 视频源缓存的cacheKey
     */
    private String cacheKey;

    private int length;

    public VideoSourceInfo(JSONObject videoSourceInfoJSON) {
        json = videoSourceInfoJSON;
    }

    public String getCacheKey() {
        if (TextUtils.isEmpty(cacheKey) && json != null) {
            Object r = json.opt("cacheKey");
            cacheKey = r == null ? null : r.toString();
        }
        return cacheKey;
    }

    public int getLength() {
        try {
            if (length == 0 && json != null) {
                Object r = json.opt("length");
                // Non-numeric or missing values become 0; digits too long for an int make parseInt
                // throw, which the catch turns into -1.
                double len = (r != null && TextUtils.isDigitsOnly(r.toString())) ? Integer.parseInt(r.toString()) : 0;
                // Sizes outside 102400 to 209715200 become -1; e.g. 5000000 is kept and 50000
                // becomes -1. Since 0 is never stored, the value is computed once.
                length = (len < 100*1024 || len > 200*1024*1024) ? -1 : (int)len;
            }
        } catch (Exception e){
            length = -1;
        }
        return length;
    }

    /**
     * 视频源缓存的definition 可能为空
     */
    public String getDefinition() {
        if (TextUtils.isEmpty(definition) && json != null) {
            Object r = json.opt("definition");
            definition = r == null ? null : r.toString();
        }
        return definition;
    }
}

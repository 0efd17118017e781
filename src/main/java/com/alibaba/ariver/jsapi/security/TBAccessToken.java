/*
 * Holds a serializable access token with its expiry time in milliseconds, filled from a JSON
 * string with "accessToken" and "expirationTime" keys. isFailure reports an empty token or an
 * expiry at or before the current time.
 */
package com.alibaba.ariver.jsapi.security;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class TBAccessToken implements Serializable {
    public String accessToken;

    public long expirationTime;

    public TBAccessToken() {

    }

    public TBAccessToken(String tokenStr) {
        JSONObject jsonObject = JSONObject.parseObject(tokenStr);
        accessToken = jsonObject.getString("accessToken");
        expirationTime = jsonObject.getLong("expirationTime");
    }

    public boolean isFailure() {
        return TextUtils.isEmpty(accessToken) || expirationTime <= System.currentTimeMillis();
    }
}

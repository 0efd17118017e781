/*
 * Contract for reading an integer setting by key and a JSON configuration.
 */
package com.taobao.windmill.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * 配置服务
 */
public interface ConfigService {

    int getIntConfig(String key);

    JSONObject getConfigJson(Context context);

}

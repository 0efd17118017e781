/*
 * Supplies the preload plugin parameters as a new JSON object, built fresh on each call, with
 * scene "baichuan" and loadType "preload".
 */
package com.alibaba.alibctriver;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.preload.IDynamicPluginParam;

public class AlibcDynamicPluginProxyImpl implements IDynamicPluginParam {
    // 添加阿里百川参数
    @Override
    public JSONObject addParam() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("scene", "baichuan");
        jsonObject.put("loadType", "preload");
        return jsonObject;
    }
}

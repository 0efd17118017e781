// Stand-in for the Weex engine (org.apache.weex): turns a JS argument (map, JSON text or bean) into a JSONObject.
package org.apache.weex.dom.binding;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class JSONUtils {
    public static JSONObject toJSON(Object object) {
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        }
        if (object instanceof Map) {
            return new JSONObject((Map<String, Object>) object);
        }
        if (object instanceof String) {
            return JSON.parseObject((String) object);
        }
        return (JSONObject) JSON.toJSON(object);
    }
}

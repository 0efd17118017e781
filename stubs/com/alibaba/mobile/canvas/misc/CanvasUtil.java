// Stand-in for the canvas library (com.alibaba.mobile.canvas), not served: map helpers.
package com.alibaba.mobile.canvas.misc;

import java.util.Map;

public class CanvasUtil {

    /** The value as a string, or "" when the map or value is missing. */
    public static String getMapStringValue(Map<String, Object> map, String key) {
        if (map == null) {
            return "";
        }
        Object value = map.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}

/*
 * Converts loosely typed values read from JSON, giving null or false instead of throwing on a
 * missing value or a wrong type.
 */
package com.alibaba.baichuan.trade.common.utils;

import java.util.Map;

/**
 * Loose conversions of values read from parsed JSON.
 */
public class StringUtils {

    public static String obj2String(Object obj) {
        return obj == null ? null : String.valueOf(obj);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> obj2MapObject(Object obj) {
        return obj instanceof Map ? (Map<String, Object>) obj : null;
    }

    public static boolean obj2Boolean(Object obj) {
        // A Boolean is returned as it is. Any other value is parsed as text without regard to
        // case, so "TRUE" gives true, while 1 and null give false.
        return obj instanceof Boolean ? (Boolean) obj : obj != null && Boolean.parseBoolean(String.valueOf(obj));
    }
}

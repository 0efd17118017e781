// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: null-safe fastjson helpers.
package com.alibaba.ariver.kernel.common.utils;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public final class JSONUtils {
    private JSONUtils() {
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String def) {
        if (json == null || key == null) {
            return def;
        }
        Object value = json.get(key);
        if (value == null) {
            return def;
        }
        return value instanceof JSON ? ((JSON) value).toJSONString() : String.valueOf(value);
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int def) {
        if (json == null || key == null) {
            return def;
        }
        try {
            Integer value = json.getInteger(key);
            return value == null ? def : value;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        if (json == null || key == null) {
            return def;
        }
        try {
            Boolean value = json.getBoolean(key);
            return value == null ? def : value;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject def) {
        if (json == null || key == null) {
            return def;
        }
        try {
            JSONObject value = json.getJSONObject(key);
            return value == null ? def : value;
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static <T> T parseObject(byte[] bytes, Class<T> clazz) {
        if (bytes == null) {
            return null;
        }
        try {
            return JSON.parseObject(bytes, clazz);
        } catch (RuntimeException e) {
            RVLogger.w("AriverKernel:JSONUtils", "parseObject failed", e);
            return null;
        }
    }

    /** The object as a Bundle: strings, numbers and booleans as themselves, objects as bundles, the rest as JSON text. */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double || value instanceof Float) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                ArrayList<String> list = new ArrayList<>();
                boolean allStrings = true;
                for (Object o : (JSONArray) value) {
                    if (!(o instanceof String)) {
                        allStrings = false;
                        break;
                    }
                    list.add((String) o);
                }
                if (allStrings) {
                    bundle.putStringArrayList(key, list);
                } else {
                    bundle.putString(key, ((JSONArray) value).toJSONString());
                }
            } else {
                bundle.putString(key, value instanceof JSON ? ((JSON) value).toJSONString() : String.valueOf(value));
            }
        }
        return bundle;
    }
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: null-safe Bundle helpers.
package com.alibaba.ariver.kernel.common.utils;

import android.os.Bundle;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public final class BundleUtils {
    private BundleUtils() {
    }

    public static Bundle clone(Bundle bundle) {
        return bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public static String getString(Bundle bundle, String key) {
        return getString(bundle, key, null);
    }

    public static String getString(Bundle bundle, String key, String def) {
        if (bundle == null || key == null) {
            return def;
        }
        Object value = bundle.get(key);
        return value == null ? def : String.valueOf(value);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean def) {
        if (bundle == null || key == null) {
            return def;
        }
        Object value = bundle.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase((String) value) || "YES".equalsIgnoreCase((String) value);
        }
        return def;
    }

    public static int getInt(Bundle bundle, String key) {
        return getInt(bundle, key, 0);
    }

    public static int getInt(Bundle bundle, String key, int def) {
        if (bundle == null || key == null) {
            return def;
        }
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static long getLong(Bundle bundle, String key) {
        return getLong(bundle, key, 0L);
    }

    public static long getLong(Bundle bundle, String key, long def) {
        if (bundle == null || key == null) {
            return def;
        }
        Object value = bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key) {
        if (bundle == null || key == null) {
            return null;
        }
        try {
            return (T) bundle.getParcelable(key);
        } catch (Throwable t) {
            RVLogger.w("AriverKernel:BundleUtils", "getParcelable " + key + " failed", t);
            return null;
        }
    }

    /** The bundle as JSON; nested bundles become nested objects. */
    public static JSONObject toJSONObject(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            json.put(key, value instanceof Bundle ? toJSONObject((Bundle) value) : value);
        }
        return json;
    }
}

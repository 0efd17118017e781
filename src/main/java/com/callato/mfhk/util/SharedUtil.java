/*
 * Wraps one private SharedPreferences file named setting_flags in static typed get and set
 * helpers. init() must run first, because every other method dereferences the static field it sets
 * and would throw NullPointerException before then. Writes use commit(), so each call blocks until
 * the value is written, and only removeFlag reports whether that write succeeded.
 */
package com.callato.mfhk.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedUtil {
	private static SharedPreferences sSharePreference;
	private static final String PREFERENCE_NAME = "setting_flags";

	public static void init(Context context) {
		sSharePreference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void setFlag(String key, String value) {
		sSharePreference.edit().putString(key, value).commit();
	}

	public static void setFlag(String key, int value) {
		sSharePreference.edit().putInt(key, value).commit();
	}

	public static void setFlag(String key, boolean enable) {
		sSharePreference.edit().putBoolean(key, enable).commit();
	}

	public static void setFlag(String key, long value) {
		sSharePreference.edit().putLong(key, value).commit();
	}

	public static boolean containsFlag(String key) {
		return sSharePreference.contains(key);
	}

	/**
	 * A missing key reads as 0. SharedPreferences throws ClassCastException if the key holds a
	 * value of another type, and the same rule applies to every typed getter here.
	 */
	public static int getIntFlag(String key) {
		return getIntFlag(key, 0);
	}

	public static int getIntFlag(String key, int defaultValue) {
		return sSharePreference.getInt(key, defaultValue);
	}

	public static long getLongFlag(String key) {
		return getLongFlag(key, 0);
	}

	public static long getLongFlag(String key, long defaultValue) {
		return sSharePreference.getLong(key, defaultValue);
	}

	public static boolean getBooleanFlag(String key) {
		return getBooleanFlag(key, false);
	}

	public static boolean getBooleanFlag(String key, boolean defaultValue) {
		return sSharePreference.getBoolean(key, defaultValue);
	}

	/**
	 * A missing key reads as an empty string rather than null.
	 */
	public static String getStringFlag(String key) {
		return getStringFlag(key, "");
	}

	public static String getStringFlag(String key, String defaultValue) {
		return sSharePreference.getString(key, defaultValue);
	}

	/**
	 * Performs the same removal as removeFlag but drops the commit result.
	 */
	public static void clearFlag(String key) {
		sSharePreference.edit().remove(key).commit();
	}

	/**
	 * Removes every key in this preferences file, including keys not written through this class.
	 */
	public static void clear() {
		sSharePreference.edit().clear().commit();
	}

	public static boolean removeFlag(String key) {
		return sSharePreference.edit().remove(key).commit();
	}
}

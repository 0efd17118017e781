/*
 * Static helpers that build the file URL for the web bundle, read the install channel and compare
 * dotted version strings.
 */
package com.callato.mfhk.util;

import android.content.Context;
import android.os.Environment;

import com.meituan.android.walle.WalleChannelReader;

import java.io.File;

public class AppConfig {

    private static final String DATA_DIR = "/SZMF/dist";

    public static String getWeeXUrl(String url) {
        String path = "file://assets/dist";
        if (SharedUtil.getBooleanFlag("sd_card_permission")) {
            File sdCard = Environment.getExternalStorageDirectory();
            File file = new File(sdCard, DATA_DIR);
            if (file.exists()) {
                path = "file://" + file + url;
                return path;
            }
        }
        path = "file://assets/dist" + url;
        return path;
    }

    /**
     * 获取app渠道
     */
    public static String getAppChannel(Context context) {

        // Reads the channel value stored under the "app" key.
        return WalleChannelReader.getChannel(context,"app");
    }

    /**
     * 版本号对比
     *
     * @return 0代表相等，正数代表左边大，负数代表右边大
     */
    public static int compareVersion(String v1, String v2) {
        if (v1 == null || v2 == null) {
            throw new RuntimeException("版本号不能为空");
        }

        String[] v1Arr = v1.split("\\.");
        String[] v2Arr = v2.split("\\.");

        // Each segment is compared by length first and then as text, so numeric segments sort
        // numerically without parsing: "1.10" vs "1.9" gives 2 - 1 = 1. If all shared segments
        // match, the one with more segments wins: "1.2.0" vs "1.2" gives 1.
        int minLen = Math.min(v1Arr.length, v2Arr.length);
        int diff = 0;
        for (int i = 0; i < minLen; i++) {
            diff = v1Arr[i].length() - v2Arr[i].length();
            if (diff != 0) {
                break;
            }
            diff = v1Arr[i].compareTo(v2Arr[i]);
            if (diff != 0) {
                break;
            }
        }
        return diff == 0 ? v1Arr.length - v2Arr.length : diff;
    }
}

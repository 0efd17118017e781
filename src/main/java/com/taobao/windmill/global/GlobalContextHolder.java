/*
 * Holds one process-wide Android Context and uses its cache directory to find a native library
 * file. setContext must run before getLibSoPath, because the library directory is derived from the
 * stored context.
 */
package com.taobao.windmill.global;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * WML插件的全局Context持有类
 */

public class GlobalContextHolder {
    private static final String TAG = "BasicGlobalHolder";
    /**
     * Declared volatile so a context set on one thread is seen by others. Only the first non-null
     * value passed in is kept.
     */
    private static volatile Context context;
    /**
     * 设置全局context，只在尚未设置时生效
     * @param context context
     */
    public static void setContext(Context context) {
        if(GlobalContextHolder.context==null) {
            GlobalContextHolder.context = context;
        }
    }
    public static Context getContext() {
        return context;
    }

    /**
     * Returns the absolute path of lib<so>.so when the file exists, otherwise null. findLibPath's
     * empty-string result for a missing cache dir also ends up as null.
     */
    public static String getLibSoPath(String so) {
        String findSoUrl = "";
        try {
            System.getProperty("java.library.path");
            findSoUrl = findLibPath(so);
            if (!TextUtils.isEmpty(findSoUrl)) {
                return findSoUrl;
            }
            Log.e(TAG, "findLibJscRealPath " + findSoUrl);

        } catch (Exception e) {
            Log.e(TAG, "getLibJScRealPath exception:", e);
        }
        return null;
    }

    private static String getCacheDirPath() {
        String path = null;
        Context context = getContext();
        if (context != null) {
            File cacheDir = context.getCacheDir();
            path = cacheDir.getPath();
        }
        return path;
    }

    private static String findLibPath(String soCore) {
        String jscPath = null;
        String soFileName = "lib" + soCore + ".so";

        String cachePath = getCacheDirPath();
        if (TextUtils.isEmpty(cachePath)) {
            Log.e(TAG, "Cache dir is null!");
            return "";
        }
        // Example: cache dir /data/data/app/cache with so "foo" gives
        // /data/data/app/lib/libfoo.so. replace swaps every "/cache" occurrence in the path, not
        // only the last one.
        int index = cachePath.indexOf("/cache");
        if (index > 0) {
            jscPath = cachePath.replace("/cache", "/lib");
            File file = new File(jscPath, soFileName);
            jscPath = file.getAbsolutePath();
        }
        Log.e(TAG, "soPath is " + jscPath);
        File file = new File(jscPath);
        // The existence check happens here, so a null return means the derived file is absent.
        if (file.exists()) {
            Log.e(TAG, soCore + " use lib so");
        } else {
            Log.e(TAG, "Can't find so " + soCore);
            return null;
        }
        return jscPath;
    }
}

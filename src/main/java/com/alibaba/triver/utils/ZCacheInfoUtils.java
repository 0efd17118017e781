/*
 * Builds the paths of downloaded packages under filesDir/triver, creating the app and plugin
 * folders when they are missing. It also asks the package cache for the paths of an app's unpacked
 * packages. getZCacheInfo and put fill a map from id to {version, path}, with one entry per
 * package the cache reports. clearAppPackage deletes both the zip and the unpacked folder of an
 * app.
 */
package com.alibaba.triver.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IZCacheProxy;

import java.io.File;
import java.util.HashMap;

/**
 * Where downloaded packages live: zips are downloaded into appDir, an app is unpacked into
 * appDir/install/&lt;file name&gt;, a plugin into pluginDir/&lt;file name&gt;.
 */
public class ZCacheInfoUtils {

    private static final String TAG = "TriverRes";

    public static String appDir(Context context) {
        return dir(context, "app");
    }

    public static String pluginDir(Context context) {
        return dir(context, "plugin");
    }

    /**
     * The last path segment of a package URL, the name the download is saved under.
     */
    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Example: "a/b/pkg.zip" gives "pkg.zip"; a URL without '/' is returned whole, and one
        // ending in '/' gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getAppPath(String url) {
        // Uses the application context from the environment service rather than a context passed
        // in.
        return new File(new File(appDir(context()), "install"), getFileName(url)).getAbsolutePath();
    }

    public static String getPluginPath(String url) {
        return new File(pluginDir(context()), getFileName(url)).getAbsolutePath();
    }

    /**
     * Deletes an app's downloaded zip and its unpacked files.
     */
    public static void clearAppPackage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        delete(new File(appDir(context), getFileName(url)));
        // The unpacked files sit in install/ under the same name as the zip.
        delete(new File(new File(appDir(context), "install"), getFileName(url)));
    }

    /**
     * The app's main package as the package cache holds it: {appId: {version, path}}, empty when
     * the cache does not hold it.
     */
    public static HashMap<String, JSONObject> getZCacheInfo(AppModel appModel) {
        HashMap<String, JSONObject> result = new HashMap<>();
        if (appModel == null || appModel.getAppInfoModel() == null) {
            return result;
        }
        // The entry is keyed by the app id, and the developer version is the version asked for.
        put(result, appModel.getAppId(), appModel.getAppInfoModel().getDeveloperVersion());
        return result;
    }

    /**
     * Package-private so the plugin loop in ZCacheUtils can add plugins to the same map; an id
     * already present is overwritten.
     */
    static void put(HashMap<String, JSONObject> result, String id, String version) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        try {
            // An empty path or any thrown error means no entry is added; errors are logged.
            String path = RVProxy.get(IZCacheProxy.class).getMiniAppFilePath(id, version);
            if (!TextUtils.isEmpty(path)) {
                JSONObject info = new JSONObject();
                info.put("version", version);
                info.put("path", path);
                result.put(id, info);
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, "zcache info error " + id, e);
        }
    }

    private static Context context() {
        return RVProxy.get(RVEnvironmentService.class).getApplicationContext();
    }

    private static String dir(Context context, String name) {
        // Each call creates the folder when it is missing.
        File dir = new File(new File(context.getFilesDir(), "triver"), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because a folder must be empty to be deleted; listFiles gives
        // null for a plain file, so the loop is skipped.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            // A failed delete is logged, and the walk goes on with the remaining files.
            RVLogger.w(TAG, "delete failed " + file);
        }
    }
}

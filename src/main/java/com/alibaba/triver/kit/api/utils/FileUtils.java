package com.alibaba.triver.kit.api.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps local files to the resource URLs a mini-app sees (https://resource/&lt;id&gt;.&lt;ext&gt;)
 * and back. The id is the MD5 of the file path; the mapping is kept in memory and in the
 * application's preferences so a URL stays valid across restarts.
 */
public class FileUtils {

    public static final String AP_URL_PREFIX = "https://resource/";

    private static final String SP_NAME = "triver_ap_file_path";

    private static final Map<String, String> PATHS = new ConcurrentHashMap<>();

    public static String filePathToApUrl(String filePath, String type) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Already a resource URL: returned untouched and no mapping is stored.
        if (filePath.startsWith(AP_URL_PREFIX)) {
            return filePath;
        }
        String path = filePath.startsWith("file://") ? Uri.parse(filePath).getPath() : filePath;
        // The id depends only on the path, so mapping the same file again gives the same URL.
        String id = CommonUtils.md5(path);
        PATHS.put(id, path);
        SharedPreferences sp = sp();
        if (sp != null) {
            // apply() writes in the background; the in-memory map already answers at once.
            sp.edit().putString(id, path).apply();
        }
        String ext = extension(path);
        if (TextUtils.isEmpty(ext)) {
            // The given type is used only when the path has no extension of its own.
            ext = type;
        }
        return AP_URL_PREFIX + id + (TextUtils.isEmpty(ext) ? "" : "." + ext);
    }

    /**
     * The local path of a resource URL made by filePathToApUrl, or null when it is not known. Any
     * other URL (http(s), a path) comes back as it is.
     */
    public static String apUrlToFilePath(String apUrl) {
        if (TextUtils.isEmpty(apUrl) || !apUrl.startsWith(AP_URL_PREFIX)) {
            return apUrl;
        }
        String name = apUrl.substring(AP_URL_PREFIX.length());
        int end = name.length();
        for (char c : new char[] {'?', '#', '/'}) {
            int index = name.indexOf(c);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        name = name.substring(0, end);
        int dot = name.indexOf('.');
        String id = dot >= 0 ? name.substring(0, dot) : name;
        String path = PATHS.get(id);
        if (path == null) {
            SharedPreferences sp = sp();
            if (sp != null) {
                path = sp.getString(id, null);
                if (path != null) {
                    // A hit from preferences is cached so later lookups skip the preferences.
                    PATHS.put(id, path);
                }
            }
        }
        return path;
    }

    private static String extension(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot in a folder name or at the very end is no extension: /a.b/c and /a/c. both give
        // null.
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1) : null;
    }

    private static SharedPreferences sp() {
        try {
            Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        } catch (Throwable t) {
            return null;
        }
    }

    /** A file of the given name in the app's private files folder. */
    public static File getLocalFilePath(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /** Writes the text as UTF-8 into the app's private file of the given name, replacing it. */
    public static void writeString2LocalFile(Context context, String name, String content) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getLocalFilePath(context, name));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            RVLogger.e("TriverFileUtils", "write " + name + " failed", e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * The text of the file at the path or, when there is no such file, of the asset of the same
     * file name; null when neither can be read.
     */
    public static String loadFileOrAsset(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                return IOUtils.read(new FileInputStream(file));
            } catch (IOException e) {
                return null;
            }
        }
        // Only the file name is used for the asset lookup; the folder part of the path is ignored.
        return IOUtils.readAsset(context.getResources(), file.getName());
    }

    /** Deletes the file at the path; false when there is none or it can't be removed. */
    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * The script that gives a worker the client's common config as CLIENT_EXTEND_CONFIG.
     */
    public static String getClientExtendConfig() {
        java.util.Map<String, String> config = RVProxy.get(com.alibaba.triver.kit.api.proxy.IConfigProxy.class)
                .getConfigsByGroup("triver_common_config");
        return "var CLIENT_EXTEND_CONFIG = " + com.alibaba.fastjson.JSON.toJSONString(
                config != null ? config : new java.util.HashMap<String, String>()) + ";";
    }
}

/*
 * Keeps one component script string in a static field shared by every caller, and mirrors it to
 * mComponentJs/jsFile.js under the app's files directory. saveToFile updates memory at once and
 * writes the file on a background thread. loadFromFile reads that file back into memory, and
 * loadFromPackageDir feeds saveToFile from a script found inside a tar package. getComponentJs
 * serves the memory copy; on a miss it downloads the script, falls back to a bundled raw resource,
 * and persists only a production download. The field is read and written through synchronized
 * accessors, so those calls lock on the class.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.util.Log;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.triver.kit.api.network.HttpDownloader;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.triver_render.R;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class ShopComponentJsCache {

    public static final String LOG_TAG = "ComponentJsCache";

    /**
     * Null until a load or save path stores a value. getComponentJs treats only null as a miss, so
     * an empty string counts as a hit.
     */
    private static String cachedComponentJs;
    /**
     * True while a background write runs. It is volatile so the check in saveToFile sees the value
     * set by the writer thread, which sets it inside the runnable after the thread has started.
     */
    private static volatile boolean saving;

    public static synchronized String getCachedComponentJs() {
        return cachedComponentJs;
    }

    public static synchronized void setCachedComponentJs(String cachedComponentJs) {
        ShopComponentJsCache.cachedComponentJs = cachedComponentJs;
    }

    /**
     * Memory is updated before the flag check. A call that arrives while a write is running still
     * changes what getComponentJs returns, but its text does not reach the file, because the
     * running write keeps the js it captured. The method returns as soon as the thread starts and
     * does not wait for the write.
     */
    public static synchronized void saveToFile(final String js) {
        setCachedComponentJs(js);
        if (saving) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                saving = true;
                FileWriter writer = null;
                try {
                    Context applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
                    if (applicationContext == null) {
                        return;
                    }
                    File parent = applicationContext.getFilesDir();
                    if (!parent.exists()) {
                        RVLogger.e(LOG_TAG, parent.getAbsolutePath() + "not exists");
                        return;
                    }
                    File dirFile = new File(parent.getAbsolutePath() + File.separator + "mComponentJs");
                    if (!dirFile.exists()) {
                        if (!dirFile.mkdir()) {
                            RVLogger.e(LOG_TAG, dirFile.getAbsolutePath() + "not exists");
                            return;
                        }
                    }
                    // An existing file is deleted and created again before writing. If the delete
                    // or create fails, the old file stays and only memory holds the new script.
                    File jsFile = new File(dirFile.getAbsolutePath() + File.separator + "jsFile.js");
                    if (jsFile.exists()) {
                        if (!jsFile.delete()) {
                            RVLogger.e(LOG_TAG, "jsFile delete failed");
                            return;
                        }
                    }
                    if (!jsFile.createNewFile()) {
                        RVLogger.e(LOG_TAG, "jsFile create failed");
                        return;
                    }
                    if (!jsFile.canWrite()) {
                        RVLogger.e(LOG_TAG, "jsFile can not write");
                        return;
                    }
                    writer = new FileWriter(jsFile);
                    writer.write(js);
                    writer.flush();
                } catch (IOException e) {
                    RVLogger.w(Log.getStackTraceString(e));
                    RVLogger.e(LOG_TAG, "save to file : " + e.getMessage());
                } catch (Exception e) {
                    RVLogger.w(Log.getStackTraceString(e));
                    RVLogger.e(LOG_TAG, "save to file : " + e.getMessage());
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            RVLogger.w(Log.getStackTraceString(e));
                            RVLogger.e(LOG_TAG, "save to file release writer failed :  " + e.getMessage());
                        }
                    }
                    // Cleared in finally so that every exit, including the early returns and
                    // exceptions above, lets a later saveToFile start a new write.
                    saving = false;
                }
            }
        };
        new Thread(runnable, "ComponentJsCache-SaveFile").start();
    }

    /**
     * Runs on the calling thread and holds the class lock for the whole read, so the accessors and
     * saveToFile wait until it ends. A missing directory, a missing file or no read permission
     * only logs and leaves memory untouched.
     */
    public static synchronized void loadFromFile() {
        Context applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        if (applicationContext == null) {
            return;
        }
        FileReader reader = null;
        try {
            File parent = applicationContext.getFilesDir();
            if (!parent.exists()) {
                RVLogger.e(LOG_TAG, parent.getAbsolutePath() + "not exists 1");
                return;
            }
            File dirFile = new File(parent.getAbsolutePath() + File.separator + "mComponentJs");
            if (!dirFile.exists()) {
                RVLogger.e(LOG_TAG, dirFile.getAbsolutePath() + "not exists 1");
                return;
            }
            File jsFile = new File(dirFile.getAbsolutePath() + File.separator + "jsFile.js");
            if (!jsFile.exists()) {
                RVLogger.e(LOG_TAG, jsFile.getAbsolutePath() + "not exists 1");
                return;
            }
            if (!jsFile.canRead()) {
                RVLogger.e(LOG_TAG, "js File can not read");
                return;
            }
            StringBuilder builder = new StringBuilder();
            reader = new FileReader(jsFile);
            int size = 0;
            char[] buffer = new char[4096];
            // read returns -1 at end of stream, which ends the loop. Only the returned count is
            // appended, so a final partial read of 1000 chars after full 4096-char reads adds no
            // stale chars.
            while ((size = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, size);
            }
            ShopComponentJsCache.setCachedComponentJs(builder.toString());
        } catch (IOException e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(LOG_TAG, "load from file : " + e.getMessage());
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(LOG_TAG, "load from file : " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    RVLogger.w(Log.getStackTraceString(e));
                    RVLogger.e(LOG_TAG, "load from file release reader failed : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Not synchronized, so two threads that both miss can each download, and a miss blocks the
     * caller on HttpDownloader. A prod download goes through saveToFile, which also fills memory.
     * A dev download or the raw fallback is returned without caching, so the next call misses
     * again.
     */
    public static String getComponentJs() {
        String js = ShopComponentJsCache.getCachedComponentJs();
        if (js == null) {
            RVLogger.e(LOG_TAG, "mComponentJs cache miss!");
            if (TBShopOrangeController.isComponentJsPreRelease()) {
                js = HttpDownloader.download(getDevComponentJsUrl());
            } else {
                js = HttpDownloader.download(getProdComponentJsUrl());
            }
            if (js == null) {
                RVLogger.e(LOG_TAG, "mComponentJs download failed!");
                Context applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
                // Used when the download returns null: the script bundled as R.raw.component, read
                // through the application context.
                js = IOUtils.read(applicationContext.getResources().openRawResource(R.raw.component));
            } else {
                if (!TBShopOrangeController.isComponentJsPreRelease()) {
                    ShopComponentJsCache.saveToFile(js);
                }
            }
        }
        return js;
    }

    /**
     * Takes the first child whose name ends in tar, in whatever order listFiles returns, and stops
     * after it whether or not it holds renderComponents.js. A null path, or a directory that
     * cannot be listed, does nothing.
     */
    public static void loadFromPackageDir(String packageDir) throws IOException {
        if (packageDir == null) {
            return;
        }
        File pkgDir = new File(packageDir);
        File[] subFiles = pkgDir.listFiles();
        if (subFiles != null) {
            for (int i = 0; i < subFiles.length; i++) {
                File tarPkg = subFiles[i];
                if (tarPkg.getName().endsWith("tar")) {
                    String pkgPath = tarPkg.getAbsolutePath();
                    ParseContext parseContext = new ParseContext();
                    parseContext.packagePath = pkgPath;
                    Map<String, Resource> memoryResources = new HashMap<>();

                    PackageParseUtils.fastReadTarIntoMemory(memoryResources, pkgPath, parseContext);
                    Resource component = memoryResources.get("renderComponents.js");
                    if (component != null) {
                        byte[] bytes = component.getBytes();
                        if (bytes != null) {
                            // The entry is decoded as UTF-8. saveToFile then replaces the memory
                            // copy and starts the file write.
                            String js = new String(bytes, Charset.forName("UTF-8"));
                            ShopComponentJsCache.saveToFile(js);
                        }
                    }
                    Log.d("ShopPkgPreLoadJob", "resource map size : " + memoryResources.size());
                    break;
                }
            }
        }
    }

    public static String getProdComponentJsUrl() {
        return PROD_COMPONENT_JS_URL;
    }

    public static String getDevComponentJsUrl() {
        return DEV_COMPONENT_JS_URL;
    }

    /**
     * The dev and prod constants name the same two script paths and differ only in host.
     * getComponentJs chooses between them with the pre-release switch.
     */
    private static final String DEV_COMPONENT_JS_URL = "https://dev.g.alicdn.com/??windmills/miniapp-components-demo/miniapp-components.js," +
            "dinamic/shop-framwork-miniapp-component/miniapp-components.js";

    private static final String PROD_COMPONENT_JS_URL = "https://g.alicdn.com/??windmills/miniapp-components-demo/miniapp-components.js," +
            "dinamic/shop-framwork-miniapp-component/miniapp-components.js";
}

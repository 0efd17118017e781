/*
 * Stores text resources as files in the app's local storage, one file per URL. Each file is named
 * by hashing the URL with TRiverUtils.getStringMD5, so any URL gives a usable file name. Every
 * operation first fetches the application Context through RVEnvironmentService; without it, saves
 * and removals do nothing and reads return null. A single shared instance is exposed by
 * getInstance().
 */
package com.alibaba.triver.kit.api.cache;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileResourceCache implements IResourceCache {

    private static FileResourceCache fileResourceCache = new FileResourceCache();

    private FileResourceCache(){
    }

    @Override
    public void saveCache(String url, String content) {
        Context context = getContext();
        if(context == null){
            return;
        }
        String encodedFileName = TRiverUtils.getStringMD5(url);
        FileUtils.writeString2LocalFile(context, encodedFileName, content);
    }

    @Override
    public void removeCache(String url) {
        Context context = getContext();
        if(context == null){
            return;
        }
        String encodedFileName = TRiverUtils.getStringMD5(url);
        FileUtils.delete(FileUtils.getLocalFilePath(context, encodedFileName).getAbsolutePath());
    }

    @Override
    public String getCache(String url) {
        Context context = getContext();
        if(context == null){
            return null;
        }
        // getCacheFilePath repeats the Context check and hashes the URL the same way saveCache
        // does, so both resolve to the same file; the read goes through FileUtils.loadFileOrAsset.
        String filePath = getCacheFilePath(url);
        return FileUtils.loadFileOrAsset(filePath, context);
    }

    /**
     * The caller owns the returned stream and must close it; a missing file or a failed open
     * yields null rather than an exception.
     */
    @Override
    public InputStream getCacheStream(String url) {
        Context context = getContext();
        if(context == null){
            return null;
        }
        String filePath = getCacheFilePath(url);
        if(filePath == null){
            return null;
        }
        File file = new File(filePath);
        if(!file.exists()){
            return null;
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] getCacheByteArray(String url) {
        // Delegates to getCacheStream, so every null case there (no Context, no file, open
        // failure) also gives null here.
        InputStream inputStream = getCacheStream(url);
        if (inputStream == null) {
            return null;
        }
        return IOUtils.readToByte(inputStream);
    }

    /**
     * Returns null only when no Context is available; the path is returned whether or not the file
     * exists.
     */
    private String getCacheFilePath(String url){
        Context context = getContext();
        if(context == null){
            return null;
        }

        String encodedFileName = TRiverUtils.getStringMD5(url);
        File file = FileUtils.getLocalFilePath(context, encodedFileName);

        return file.getAbsolutePath();
    }

    private Context getContext(){
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        if(environmentService == null){
            return null;
        }
        return environmentService.getApplicationContext();
    }

    public static FileResourceCache getInstance(){
        return fileResourceCache;
    }
}

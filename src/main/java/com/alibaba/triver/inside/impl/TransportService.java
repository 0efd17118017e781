/*
 * Runs HTTP requests and file downloads over plain URL connections. The request method hands the
 * open response stream, status and headers back, adding locale and cookie headers on the way. The
 * download method makes up to four attempts and resumes each one where the last stopped. A
 * DownloadProgress object shared by those attempts holds the byte counts that drive the Range
 * header, the write offset and the already-complete check. Helpers reject file names containing
 * ".." segments and delete a partial file whose length disagrees with the recorded count.
 */
package com.alibaba.triver.inside.impl;

import android.os.Build;
import android.os.LocaleList;
import android.util.Log;
import android.webkit.CookieManager;

import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadCallback;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Map;

public class TransportService implements RVTransportService {
    private static final String LOG_TAG = "AriverInt:TransportService";
    
    private static final int DEFAULT_TIMEOUT_MS = 10000;

    @Override
    public RVHttpResponse httpRequest(RVHttpRequest rvHttpRequest) {
        // The status stays -1 with no stream whenever any step below throws, so callers can tell
        // failure from a real response.
        RVHttpResponse resp = new RVHttpResponse();
        resp.setStatusCode(-1);
        try {
            
            URL url = new URL(rvHttpRequest.getUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A timeout of zero or less falls back to 10000 ms; a positive long is narrowed to
            // int.
            connection.setConnectTimeout(rvHttpRequest.getTimeout() > 0 ? (int)rvHttpRequest.getTimeout() : DEFAULT_TIMEOUT_MS);
            connection.setRequestMethod(rvHttpRequest.getMethod());
            connection.setReadTimeout(rvHttpRequest.getTimeout() > 0 ? (int)rvHttpRequest.getTimeout() : DEFAULT_TIMEOUT_MS);

            if(rvHttpRequest.getHeaders() != null){
                for (Map.Entry<String, String> stringStringEntry : rvHttpRequest.getHeaders().entrySet()) {
                    connection.setRequestProperty(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }
            // addRequestProperty appends to any Accept-Language value the caller already set
            // instead of replacing it.
            connection.addRequestProperty("Accept-Language", getAcceptLanguage());
            connection.addRequestProperty("Cookie", CookieManager.getInstance().getCookie(rvHttpRequest.getUrl()));
            // Only a POST with data gets a body; request data on other methods is ignored.
            if("POST".equals(rvHttpRequest.getMethod()) && rvHttpRequest.getRequestData() != null){
                connection.setDoOutput(true);
                connection.getOutputStream().write(rvHttpRequest.getRequestData());
            }
           
            // The stream stays open and belongs to the caller. HttpURLConnection throws here for
            // an error status, so such responses are reported with -1.
            resp.setResStream(connection.getInputStream());
            resp.setStatusCode(connection.getResponseCode());
            resp.setHeaders(connection.getHeaderFields());
            return resp;
        } catch (Throwable e) {
            RVLogger.e(LOG_TAG, "download app exception." + e);
        }
        return resp;
    }

    @Override
    public void addDownload(RVDownloadRequest rvDownloadRequest, RVDownloadCallback rvDownloadCallback) {
        try {
            String downloadUrl = rvDownloadRequest.getDownloadUrl();
            String name = rvDownloadRequest.getDownloadFileName();
            // A given name gets a leading slash. Otherwise the last URL segment is used with its
            // slash, e.g. ".../a/app.zip" gives "/app.zip". A URL with no slash makes
            // substring(-1) throw, which the outer catch reports with code 2.
            if(name != null && !"".equals(name.trim())){
                name = "/" + name;
            }else{
                name = rvDownloadRequest.getDownloadUrl().substring(rvDownloadRequest.getDownloadUrl().lastIndexOf("/"));
            }
            // The combined path cannot step out of the download directory through a parent
            // segment.
            if(hasParentSegment(name)){
                throw new IllegalArgumentException("invalid download file name: " + name);
            }
            String path = FileUtils.combinePath(rvDownloadRequest.getDownloadDir(), name);
            DownloadProgress downloadProgress = new DownloadProgress();
            boolean downloadSuccess = false;
            // Counting i from 3 down to 0 allows four attempts.
            for(int i = 3; i >= 0; i--){
                RandomAccessFile out = null;
                InputStream in = null;
                byte[] buf = null;
                try {
                    // Deletes a stale partial file whose size no longer matches
                    checkDownloadedSize(path, downloadProgress.downloadedBytes);
                    File localFile = new File(path);
                    // A file left complete by an earlier attempt is reported without reconnecting.
                    // On the first attempt totalBytes is 0, so this check is skipped.
                    if(localFile.exists() && downloadProgress.totalBytes > 0 && localFile.length() == downloadProgress.totalBytes){
                        downloadSuccess = true;
                        rvDownloadCallback.onFinish(path);
                        break;
                    }
                    URL url = new URL(downloadUrl);
                    URLConnection connection = url.openConnection();
                    // The first attempt asks for "bytes=0-", and each later one starts at the
                    // bytes already written.
                    connection.setRequestProperty("Range", "bytes=" + downloadProgress.downloadedBytes + "-");
                    connection.setConnectTimeout(DEFAULT_TIMEOUT_MS);
                    connection.setReadTimeout(DEFAULT_TIMEOUT_MS);
                    in = connection.getInputStream();
                    // A server that ignores Range sends the whole body, so writing starts over at 0.
                    if(downloadProgress.downloadedBytes > 0 && connection instanceof HttpURLConnection
                            && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
                        downloadProgress.downloadedBytes = 0;
                    }
                    if(downloadProgress.totalBytes <= 0){
                        // The total comes from the first response that sets it. It is -1 when the
                        // length is unknown, which disables the complete-file shortcut.
                        downloadProgress.totalBytes = connection.getContentLength();
                    }
                    RVLogger.d(LOG_TAG, "path:" + path);
                    // When create returns false, this attempt ends without a break and the loop
                    // tries again.
                    if(FileUtils.create(path)){
                        // Mode "rwd" writes content to storage synchronously. Seeking to the count
                        // appends resumed data, e.g. a 206 reply after 4096 bytes is written from
                        // offset 4096.
                        out = new RandomAccessFile(localFile, "rwd");
                        out.seek(downloadProgress.downloadedBytes);
                        buf = IOUtils.getBuf(1024);
                        int len = 0;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            // Counting each chunk leaves an exact resume point if the stream fails
                            // midway.
                            downloadProgress.downloadedBytes += len;
                        }
                        // Truncation drops stale bytes beyond the new data, e.g. after restarting
                        // at 0 over a longer old file.
                        out.setLength(downloadProgress.downloadedBytes);
                        downloadSuccess = true;
                        rvDownloadCallback.onFinish(path);
                        break;
                    }
                } catch (Throwable e){
                    // A failed attempt is only logged; finally returns the buffer and closes both
                    // streams before the next pass.
                    RVLogger.w(Log.getStackTraceString(e));
                } finally{
                    IOUtils.returnBuf(buf);
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            }
            if(!downloadSuccess){
                // Code 1 means all attempts failed; code 2 below covers errors outside the
                // attempts.
                rvDownloadCallback.onFailed(path, 1, "download fail");
            }
        } catch (Throwable e) {
            RVLogger.e(LOG_TAG, "download app exception." + e);
            rvDownloadCallback.onFailed(null, 2, e.getMessage());
        }
    }



    /**
     * Splitting on slash or backslash turns "/a/../b" into "", "a", "..", "b", which matches,
     * while "/..zip" does not.
     */
    private static boolean hasParentSegment(String name) {
        for (String segment : name.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when the file is missing or was deleted. Deletion happens only when the count is
     * positive and differs from the file length, e.g. a 5000-byte file against 4096 recorded.
     */
    private long checkDownloadedSize(String path, long downloadedSize) {
        RVLogger.d("checkDownloadedSize -- path " + path + " downloaded " + downloadedSize);
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        } else if(downloadedSize > 0 && file.length() != downloadedSize) {
            RVLogger.e("checkDownloadedSize -- delete old " + file.delete());
            return 0;
        }
        return downloadedSize;
    }

    /**
     * Both counts start at 0 and persist across the retry loop.
     */
    private static class DownloadProgress{
        long totalBytes;
        long downloadedBytes;
    }

    /**
     * Builds a header such as "fr-FR,fr;q=0.8,en-US;q=0.5,en;q=0.3".
     */
    private String getAcceptLanguage(){
        try {
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the first entry of the user's preferred locale list is used.
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            String language = locale.getLanguage();
            String country = locale.getCountry();
            String finalAcceptLanguage = language + "-" + country;
            if("zh".equals(language)) {
                finalAcceptLanguage += ",zh;q=0.8,en-US;q=0.5,en;q=0.3";
            }else {
                finalAcceptLanguage += ("," + language + ";" + "q=0.8,en-US;q=0.5,en;q=0.3");
            }
            return finalAcceptLanguage;
        }catch (Exception e){
            // Any failure falls back to a fixed Chinese-first header.
            return "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3";
        }
    }

}

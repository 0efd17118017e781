/*
 * Opens a blocking HttpURLConnection to the URL, reads the whole 2xx body into memory and decodes
 * it as UTF-8. Each failure path logs a warning and returns null, and an opened connection is
 * disconnected in the finally block.
 */
package com.alibaba.triver.kit.api.network;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a small text file (a script) over HTTP on the calling thread.
 */
public class HttpDownloader {

    private static final String TAG = "HttpDownloader";

    /** The body as UTF-8 text; null on any failure or a status other than 2xx. */
    public static String download(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds for connecting and ten for each read, so a stalled server holds the
            // caller for at most that long per step rather than indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Any status outside 200-299, for example 404, gives null without the body being read.
            if (code < 200 || code >= 300) {
                RVLogger.w(TAG, url + " answered " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            RVLogger.w(TAG, url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

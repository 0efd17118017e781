/*
 * Downloads the body of a URL as one string: it opens an HttpURLConnection, reads the response
 * line by line through a BufferedReader and joins the lines. Errors are logged, not thrown, so
 * callers get whatever text was read before the failure.
 */
package com.alibaba.triver.triver_render.utils;

import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    /**
     * Line breaks are dropped, since readLine strips them and nothing is appended between lines; a
     * malformed URL is an IOException, so it yields an empty string.
     */
    public static String fetchText(String url) {
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            URL jsonUrl = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) jsonUrl.openConnection();
            reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                buffer.append(tempString);
            }
        } catch (IOException e) {
            RVLogger.w(Log.getStackTraceString(e));

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
        }
        return buffer.toString();
    }
}

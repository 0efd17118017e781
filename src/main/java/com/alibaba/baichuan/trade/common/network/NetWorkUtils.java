/*
 * Static helpers that check the device's network state through ConnectivityManager and make HTTP
 * GET and POST calls over HttpURLConnection. The HttpRequest-based get builds the URL, fetches
 * through fetchResponse, and on failure hands the request to its RetryPolicy via retryRequest,
 * which may call get again recursively. The map-based get and post read the whole body into a
 * UTF-8 string and wrap failures in HttpRequestException. All requests share openConnection for
 * timeouts and checkResponseCode, which accepts only status 200.
 */
package com.alibaba.baichuan.trade.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.constants.AlibcCommonConstant;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * 网络工具类
 */
public class NetWorkUtils {

    private static final String TAG = NetWorkUtils.class.getSimpleName();

    /**
     * 是否有可用的网络
     */
    public static boolean isNetWorkAvailable(Context context) {

        // A null context reports no network rather than throwing.
        if (context == null) {
            return false;
        }

        boolean status = false;
        try {
            //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                //获取NetworkInfo对象
                NetworkInfo networkinfo = manager.getActiveNetworkInfo();
                status = networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnected();
            }
        } catch (Throwable ex) {
            // Any failure, such as a missing network-state permission, is logged and the result
            // falls back to false.
            AlibcLogger.e(TAG, "get network info exception: " + ex.getMessage());
        }
        return status;

    }

    /**
     * 网络是否已连通，可以访问互联网
     */
    public static boolean isNetWorkOnline(Context context) {

        // From API 23, online means the system has validated internet access on the active
        // network; no active network gives null capabilities and so false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
                return false;
            }
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }

        // Older releases ping a fixed host three times; waitFor blocks until ping exits, and exit
        // code 0 counts as online.
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        try {
            process = runtime.exec("ping -c 3 www.taobao.com");
            int ret = process.waitFor();
            return ret == 0;
        } catch (Throwable e) {
            AlibcLogger.e(TAG, "ping exception: " + e.getMessage());
        }
        return false;

    }

    /**
     * 获取当前网络类型
     */
    public static String getNetWorkType(Context context) {

        // The empty string is returned for a null context, no active network, or any type other
        // than Wi-Fi or LTE mobile.
        String networkType = "";

        if (context == null) {
            return networkType;
        }

        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return networkType;
        }

        //获取NetworkInfo对象
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null) {
            return networkType;
        }

        if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {

            //WIFI
            networkType = "WIFI";

        } else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {

            //MOBILE
            int subType = networkinfo.getSubtype();

            //4G
            if (TelephonyManager.NETWORK_TYPE_LTE == subType) {

                networkType = "4G";

            }
        }

        return networkType;

    }

    /**
     * 当前网络是否wifi
     */
    public static boolean isWifiConnected(Context context) {

        if (context == null) {
            return false;
        }

        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        //获取NetworkInfo对象
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();

        // True only when the active network is Wi-Fi; unlike isNetWorkAvailable, connection state
        // is not checked.
        return networkinfo != null && networkinfo.getType() == ConnectivityManager.TYPE_WIFI;

    }

    /**
     * 基于GET请求接口，获取数据内容
     *
     * @param request 请求参数
     */
    public static HttpResponse get(HttpRequest request) {
        // The outer catch sends every throwable through sneakyThrow, so HttpException escapes
        // without a throws clause; callers can catch it only as Exception or Throwable, since
        // javac rejects catching an undeclared checked exception.
        try {
            //请求为空时直接抛出异常
            if (request == null) {
                throw new IllegalArgumentException("request is null");
            }
            String baseUrl = request.getUrl();
            Map<String, String> params = request.getParams();
            String spec = baseUrl + (params == null ? "" : "?") + (params == null ? "" : buildQueryString(params));
            HttpResponse response = null;
            try {
                // fetchResponse returns only for status 200; any other code, or a connection error
                // other than timeout or unknown host, comes out as HttpException, which is not an
                // IOException, so it skips the branches below and is rethrown by the last catch.
                response = fetchResponse(spec);
                InputStream inputStream = response.getInputStream();
                int statusCode = response.getStatusCode();
                if (statusCode >= HttpURLConnection.HTTP_OK && statusCode <= 299) {
                    return new HttpResponse(statusCode, inputStream);
                } else {
                    throw new IOException();
                }
            } catch (SocketTimeoutException e) {
                // Timeouts and unknown hosts go to the retry policy tagged with a type string that
                // appears in its failure message and log.
                return retryRequest("timeout", request, e);
            } catch (UnknownHostException e) {
                return retryRequest("unKnownHost", request, e);
            } catch (IOException e) {
                if (response == null) {
                    throw new HttpException(AlibcCommonConstant.HTTP_INVALID_RESPONSE_CODE, "no connection");
                }
                int statusCode = response.getStatusCode();
                String errorUrl = null;
                // errorUrl is null, so isEmpty is true and every IOException that has a response
                // is retried as a network error.
                if (TextUtils.isEmpty(errorUrl)) {
                    return retryRequest("network", request, e);
                } else {
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        return retryRequest("auth", request, new HttpException(statusCode, e.getMessage(), response));
                    } else if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST
                            && statusCode <= 499) {
                        throw new HttpException(statusCode, "client error");
                    } else if (statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR
                            && statusCode <= 599) {
                        boolean shouldRetry = request.isShouldRetryServerError();
                        if (shouldRetry) {
                            return retryRequest("server", request, new HttpException(statusCode, e.getMessage(), response));
                        } else {
                            throw new HttpException(statusCode, "server error");
                        }
                    } else {
                        throw new HttpException(statusCode, "server error");
                    }
                }
            } catch (Exception e) {
                // Rethrowing keeps HttpException, including the one raised when the retry budget
                // runs out, unchanged for the outer catch.
                throw e;
            }
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw keyword only tells the compiler the method ends
            // here.
            throw sneakyThrow(t);
        }

    }

    /**
     * 请求具体地址url，获取响应
     *
     * @param spec 请求地址url
     */
    private static HttpResponse fetchResponse(String spec) throws HttpException, IOException {
        HttpURLConnection httpURLConnection = null;
        // Stays at the invalid-response constant when the connection fails before a status is
        // read, so the HttpException below carries that value.
        int responseCode = AlibcCommonConstant.HTTP_INVALID_RESPONSE_CODE;
        try {
            httpURLConnection = openConnection(spec);
            responseCode = httpURLConnection.getResponseCode();
            // A non-200 code throws RuntimeException here, before the body stream is opened, and
            // becomes an HttpException carrying that code.
            checkResponseCode(responseCode);
            InputStream in = httpURLConnection.getInputStream();
            return new HttpResponse(responseCode, in);
        } catch (UnknownHostException e) {
            // Timeouts and unknown hosts are rethrown unchanged so get can route them to retries;
            // every other exception is wrapped.
            throw e;
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            // The message comes from the cause, e.g. "http request exception, response code: 404"
            // for a 404 status.
            throw new HttpException(responseCode, e.getMessage());
        }
    }

    /**
     * 重新发起该请求
     *
     * @param type    重试类型
     * @param request 网络请求
     * @param e       原始异常
     */
    private static HttpResponse retryRequest(String type, HttpRequest request, Exception e) throws HttpException {
        try {
            // The policy may call get again, so a failing request recurses through get and this
            // method until the policy stops retrying.
            return request.getRetryPolicy().retry(type, request, e);
        } catch (HttpException httpException) {
            int statusCode = httpException.getStatusCode();
            String message = httpException.getMessage();
            // The same final exception is logged again at each enclosing retry level as it
            // unwinds.
            AlibcLogger.e(TAG, "type=" + type + ", statusCode=" + statusCode + ", msg=" + message);
            throw httpException;
        }
    }

    /**
     * 基于POST请求接口，获取数据内容（postData 以 UTF-8 表单串作为请求体发送）
     *
     * @param baseUrl  请求接口地址
     * @param postData post的参数
     */
    public static String post(String baseUrl, Map<String, String> postData) throws HttpRequestException, IOException {
        try {
            HttpURLConnection connection = openConnection(baseUrl);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            if (postData != null) {
                // With null postData the POST is sent with no body.
                connection.getOutputStream().write(buildQueryString(postData).getBytes("UTF-8"));
            }
            // A non-200 status throws here and, like any other failure, is wrapped in
            // HttpRequestException with statusCode left at 0.
            checkResponseCode(connection.getResponseCode());
            return streamToString(connection.getInputStream(), "UTF-8");
        } catch (Exception e) {
            if (e instanceof HttpRequestException) {
                throw e;
            }

            //添加统一处理
            throw new HttpRequestException(e);
        }
    }

    /**
     * 基于GET请求接口，获取数据内容
     *
     * @param baseUrl     请求接口地址
     * @param queryParams 请求的参数
     */
    public static String get(String baseUrl, Map<String, String> queryParams) throws HttpRequestException, IOException {
        try {
            String spec = baseUrl + (queryParams == null ? "" : "?") + (queryParams == null ? "" : buildQueryString(queryParams));
            return streamToString(openStream(spec), "UTF-8");
        } catch (Exception e) {
            // openStream's HttpRequestException passes through so its statusCode survives; other
            // failures get a new one with statusCode 0.
            if (e instanceof HttpRequestException) {
                throw e;
            }

            //添加统一处理
            throw new HttpRequestException(e);
        }
    }

    /**
     * 打开连接，获取输入流
     *
     * @param spec 地址请求连接
     */
    private static InputStream openStream(String spec) throws HttpRequestException {
        int responseCode = AlibcCommonConstant.HTTP_INVALID_RESPONSE_CODE;
        try {
            HttpURLConnection connection = openConnection(spec);
            responseCode = connection.getResponseCode();
            checkResponseCode(responseCode);

            return connection.getInputStream();
        } catch (Exception e) {
            HttpRequestException requestException = new HttpRequestException(e);
            // Records the status actually received, e.g. 500 for a server error, or the
            // invalid-response constant if none was read.
            requestException.statusCode = responseCode;
            throw requestException;
        }
    }

    /**
     * 校验返回码等
     *
     * @param responseCode 返回码
     */
    private static void checkResponseCode(int responseCode) {
        //检查下响应是否正常
        if (responseCode != HttpURLConnection.HTTP_OK) {
            // Only exactly 200 passes; 201 or 204 also throw, as an unchecked RuntimeException
            // that each caller wraps.
            throw new RuntimeException("http request exception, response code: " + responseCode);
        }
    }

    /**
     * 拼装参数map形式到&拼接到一起返回一个参数列表字符串
     *
     * @param params 参数集合
     */
    private static String buildQueryString(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder(30);
        if (params != null) {
            // firstAppend turns true once an entry is written, so '&' goes only between entries:
            // {a=1, b=2} gives "a=1&b=2" in the map's iteration order.
            boolean firstAppend = false;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                try {
                    if (firstAppend) {
                        stringBuilder.append("&");
                    } else {
                        firstAppend = true;
                    }
                    // Keys are appended as is while values are form-encoded, so "x y&z" becomes
                    // "x+y%26z"; a null value makes URLEncoder throw NullPointerException.
                    stringBuilder.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 输入流转化成字符串
     *
     * @param inputStream 输入流
     * @param charset     字符集
     */
    public static String streamToString(InputStream inputStream, final String charset) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            copyStream(inputStream, baos);
            return new String(baos.toByteArray(), charset);
        } finally {
            // The stream is closed whether or not reading succeeded; a failure to close is only
            // logged and does not replace the result or the original exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AlibcLogger.e(TAG, "close input stream exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 将输入流的内容全部写入输出流
     *
     * @param inputStream  输入流
     * @param outputStream 输出流
     */
    private static void copyStream(InputStream inputStream, ByteArrayOutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int size;
        // Each read takes up to 1024 bytes and only the count actually read is copied; -1 marks
        // the end of the stream.
        while ((size = inputStream.read(buffer, 0, 1024)) != -1) {
            outputStream.write(buffer, 0, size);
        }
    }

    /**
     * 打开http连接
     *
     * @param spec 连接地址
     */
    private static HttpURLConnection openConnection(String spec) {
        try {
            URL realUrl = new URL(spec);
            //打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            // 30 s to connect and 60 s to read; exceeding either surfaces as
            // SocketTimeoutException, which get(HttpRequest) retries.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            return conn;
        } catch (Exception e) {
            AlibcLogger.e(TAG, "open connection exception: " + e.getMessage());
            throw new RuntimeException(e);
        }

    }

    /**
     * 不声明地重新抛出任意异常（包括受检异常）
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so any Throwable, checked or not, is thrown as is; T is inferred as
        // RuntimeException at the call site.
        throw (T) thrown;
    }

    /**
     * 网络请求异常类
     */
    public static class HttpRequestException extends Exception {

        /**
         * Left at 0 unless openStream sets it to the received or invalid-response status.
         */
        public int statusCode;

        public HttpRequestException(Throwable e) {
            super(e);
        }

    }

}

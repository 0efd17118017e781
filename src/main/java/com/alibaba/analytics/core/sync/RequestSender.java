/*
 * Posts one batch of bytes to the sync server over HTTP or HTTPS and returns a SendResult holding
 * the elapsed connect-and-write time and the decoded server reply. CustomDNS may rewrite the
 * server URL to a resolved address; the original host then goes into the Host header and drives
 * the certificate hostname check. Requests carry the app key and, when an authentication object is
 * configured, a signature over the body's hash. Any failure while building the connection,
 * connecting or writing returns the result early, and the reply is decoded only when at least one
 * byte was read.
 */
package com.alibaba.analytics.core.sync;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.analytics.utils.DataEncoder;
import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.core.GlobalConfig2;
import com.alibaba.analytics.core.selfmonitor.SelfMonitor;
import com.alibaba.analytics.core.selfmonitor.SelfMonitorEvent;
import com.alibaba.fastjson.JSON;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.core.sign.UTSecurityThridRequestAuthentication;
import com.ut.mini.internal.CustomDNS;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class RequestSender {

    /**
     * 上次从服务器获取的数据量
     */
    public static int lastResponseSize = 0;
    /**
     * Shared verifier with no expected host, used for every HTTPS call whose URL was not rewritten
     * by CustomDNS.
     */
    private static AllowAllHostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();
    public static final SelfMonitor mMonitor = new SelfMonitor(); // 自监控

    static {
        // Set once when the class loads, before any connection is opened.
        System.setProperty("http.keepAlive", "true");
    }

    /**
     * Runs synchronously on the calling thread and blocks for up to the connect and read timeouts
     * set below.
     */
    public static SendResult send(byte[] postData) {
        Logger.d();
        SendResult sendResult = new SendResult();
        String host = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = null;

            // resolveUrl is read as a pair, the URL to open and the host it stands for; anything
            // shorter than two entries keeps the configured URL and leaves host null.
            String serverUrl = SyncConfig.getInstance().getServerUrl();
            // 解析得到的地址和对应的Host
            String[] newHost = CustomDNS.instance().resolveUrl(serverUrl);
            if (newHost != null && newHost.length >= 2) {
                url = new URL(newHost[0]);
                host = newHost[1];

            } else {
                url = new URL(serverUrl);
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection instanceof HttpsURLConnection) {
                String targetHost = url.getHost();
                // An HTTPS URL with no host ends the call before any TLS setup, returning the
                // untouched result.
                if (TextUtils.isEmpty(targetHost)) {
                    return sendResult;
                }
                SSLContext sslcontext = SSLContext.getInstance("SSL");

                TrustManager[] trustManager;
                // Below API level 24 LegacyTrustManager supplies the trust managers; from 24 on,
                // TrustAllManager does.
                if (Build.VERSION.SDK_INT < 24) {
                    trustManager = LegacyTrustManager.getTrustManagers();
                } else {
                    trustManager = TrustAllManager.getTrustManagers();
                }

                // A null key manager array means no client certificate is presented.
                sslcontext.init(null, trustManager,
                        new java.security.SecureRandom());
                // 创建SSLSocketFactory
                SSLSocketFactory socketFactory = sslcontext.getSocketFactory();
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(socketFactory);
                // When the URL was rewritten, the certificate must match the original domain in
                // host rather than the resolved address the connection reports.
                if (TextUtils.isEmpty(host)) {
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
                } else {
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(new AllowAllHostnameVerifier(host));
                }

            }
        } catch (MalformedURLException e) {
            // Each setup failure is logged and returns the result as constructed, with nothing
            // sent.
            Logger.e("", e);
            return sendResult;
        } catch (IOException e) {
            Logger.e("", e);
            return sendResult;
        } catch (Exception e) {
            Logger.e("", e);
            return sendResult;
        }
        if (null != urlConnection) {
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            try {
                // Setting the method can only fail with ProtocolException, which also abandons the
                // send.
                urlConnection.setRequestMethod("POST"); // 要注意的是connection.getOutputStream会隐含的进行connect。
            } catch (ProtocolException e) {
                Logger.e("", e);
                return sendResult;
            }
            urlConnection.setUseCaches(false);

            // Ten seconds to connect and sixty seconds for each read.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(60 * 1000);
            urlConnection.setInstanceFollowRedirects(true);

            // Content-Type: 数据的类型和字符编码
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            // Only rewritten URLs need an explicit Host, so the server sees the original domain
            // rather than the resolved address.
            if (!TextUtils.isEmpty(host)) {
                urlConnection.setRequestProperty("Host", host);
            }

            // set header
            {
                String appkey = GlobalConfig2.getInstance().getAppkey();
                if (!TextUtils.isEmpty(appkey)) {
                    // x-k is omitted when no app key is configured.
                    urlConnection.setRequestProperty("x-k", appkey);
                }

                try {
                    IUTRequestAuthentication authentication = GlobalConfig2.getInstance().getRequestAuthentication();
                    if (authentication != null) {
                        // The signature covers a hash of the exact body written below, so postData
                        // must not change between signing and sending.
                        String md5 = DataEncoder.hash(postData);
                        String signValue = authentication.getSign(md5);
                        Logger.d("", "signValue", signValue);
                        urlConnection.setRequestProperty("x-s", signValue);

                        // x-t tells the server which signing scheme produced x-s: 2 or 3 for the
                        // base scheme depending on isEncode, 1 for either security SDK scheme; any
                        // other implementation sends no x-t.
                        if (authentication instanceof UTBaseRequestAuthentication) {
                            boolean isEncode = ((UTBaseRequestAuthentication) authentication).isEncode();
                            if (isEncode) {
                                urlConnection.setRequestProperty("x-t", "2");
                                Logger.d("", "x-t", 2);
                            } else {
                                urlConnection.setRequestProperty("x-t", "3");
                                Logger.d("", "x-t", 3);
                            }
                        } else if (authentication instanceof UTSecuritySDKRequestAuthentication
                                || authentication instanceof UTSecurityThridRequestAuthentication) {
                            urlConnection.setRequestProperty("x-t", "1");
                            Logger.d("", "x-t", 1);

                        }
                    }
                } catch (Throwable e1) {
                    // A signing failure is only logged, and the request still goes out with
                    // whatever headers were already set.
                    Logger.e("", e1);
                }

            }

            DataOutputStream output = null;

            // 3 set connection
            long connectStart = System.currentTimeMillis();
            try {
                // A null or empty body opens the connection but writes nothing.
                urlConnection.connect();
                // 向连接写数据
                if (postData != null && postData.length > 0) {
                    output = new DataOutputStream(urlConnection.getOutputStream());
                    output.write(postData);
                    output.flush();
                }
            } catch (SSLHandshakeException e) {
                Logger.d("", e);
                if (GlobalConfig2.getInstance().isSelfMonitorEnabled()) {
                    Map<String, String> dims = new HashMap<String, String>();
                    dims.put("type", "3");
                    mMonitor.onEvent(SelfMonitorEvent.buildCountEvent(SelfMonitorEvent.UPLOAD_FAILED, JSON.toJSONString(dims), Double.valueOf(1)));
                }
                return sendResult;
            } catch (Exception e) {
                // Any other connect or write failure is logged and ends the send.
                Logger.d("", e);
                return sendResult;
            } finally {
                // Runs on success and on every early return above, so rt is recorded even for
                // failed attempts.
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        Logger.d("", e);
                    }
                }

                // rt covers connect plus write only, e.g. a start at 1000 ms and a finish at 1250
                // ms gives 250.
                long wait = System.currentTimeMillis() - connectStart;
                sendResult.rt = wait;
            }

            // The reply is collected in memory in 2048-byte chunks until read returns -1.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataInputStream input = null;
            {

                try {
                    // 从连接读数据, 打开读取管道
                    input = new DataInputStream(urlConnection.getInputStream());
                    byte[] buffer = new byte[2048];
                    int len;
                    // 往管道里读取数据
                    while ((len = input.read(buffer, 0, 2048)) != -1) {
                        // 将数据写到本地输出流
                        outputStream.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    // A read failure keeps whatever bytes were already collected, so a partial
                    // reply may still be decoded below.
                    Logger.d("", e);
                } finally {
                    if (input != null) {
                        try {
                            // 关闭读取管道
                            input.close();
                        } catch (Exception e) {
                            Logger.d("", e);
                        }
                    }

                }

            }

            // An empty reply leaves dataCount, decodedData and lastResponseSize as they were.
            if (outputStream.size() > 0) {
                int serverDataCount = ResponseDecoder.parseResult(outputStream
                        .toByteArray());
                sendResult.dataCount = serverDataCount;
                // decodedData is taken from ResponseDecoder's static lastDecodedData right after
                // parseResult.
                sendResult.decodedData = ResponseDecoder.lastDecodedData;
                lastResponseSize = serverDataCount;
            }

        }
        // Also reached when urlConnection is null, returning the result without sending.
        return sendResult;
    }
}

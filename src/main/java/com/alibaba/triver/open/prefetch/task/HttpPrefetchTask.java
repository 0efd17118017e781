/*
 * Performs one HTTP request described by the context's params and delivers the parsed body through
 * the callback as a hit. POST sends apiParams as a JSON body, or as form data when the
 * Content-Type header is form-urlencoded. Any other request type is sent as GET, with apiParams
 * appended as query parameters. The response goes to PrefetchUtils.onHttpResponse before its body
 * is parsed as text.
 */
package com.alibaba.triver.open.prefetch.task;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.open.api.NetworkOptions;
import com.alibaba.triver.open.api.NetworkUtils;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.PrefetchUtils;
import com.alibaba.triver.open.prefetch.context.HttpPrefetchContext;

import java.io.InputStream;
import java.util.Map;

/**
 * Http预加载任务
 */
public class HttpPrefetchTask extends BasePrefetchTask<HttpPrefetchContext> {

    private static final String TAG = "HttpPrefetchTask";

    public HttpPrefetchTask(HttpPrefetchContext context, PrefectchCallback callback) {
        super(context, callback);
    }

    @Override
    protected void runTask(String name, Object... args) {
        // When no transport service is registered the task does nothing and the callback is not
        // called.
        RVTransportService transportService = RVProxy.get(RVTransportService.class);
        if (transportService != null) {
            final String url = context.params.url;
            final Map<String, String> header = context.params.header;
            final String requestType = context.params.requestType;
            final JSONObject apiParams = context.params.apiParams;
            final int timeout = context.params.timeout;
            try {
                RVHttpRequest.Builder builder = RVHttpRequest.newBuilder().timeout(timeout);
                // Only a case-insensitive "POST" selects the body path; null or any other value,
                // such as "PUT", falls through to GET.
                if ("POST".equalsIgnoreCase(requestType)) {
                    builder.url(url)
                            .method("POST");
                    if (apiParams != null) {
                        // The JSON text is set first as the default body; the form branch below
                        // replaces it, and if toFormData throws, the JSON body stays.
                        builder.requestData(apiParams.toJSONString().getBytes());
                        //传统的表单提交
                        if (header != null) {
                            String ctKey = "Content-Type";
                            String contextType = header.get(ctKey);
                            try {
                                if (TextUtils.equals("application/x-www-form-urlencoded", contextType)) {
                                    String formData = NetworkUtils.toFormData(apiParams);
                                    builder.requestData(formData.getBytes());
                                }
                            } catch (Throwable t) {
                                //ignore
                            }
                        }
                    }
                } else {
                    // For GET each apiParams entry becomes a query parameter, e.g. {"a":"1"} adds
                    // a=1 to the url; each value is cast to String, so GET params are expected to
                    // be strings.
                    builder.method("GET");
                    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                    if (apiParams != null) {
                        for (Map.Entry<String, Object> entry : apiParams.entrySet()) {
                            uriBuilder.appendQueryParameter(entry.getKey(), (String) entry.getValue());
                        }
                    }
                    builder.url(uriBuilder.build().toString());
                }
                // Headers are attached on both paths; the same map is later handed to
                // parseResponse.
                if (header != null) {
                    builder.headers(header);
                }
                RVHttpRequest rvHttpRequest = builder.build();
                RVHttpResponse rvHttpResponse = transportService.httpRequest(rvHttpRequest);
                // A null response produces no callback, and so does any exception, which is only
                // logged below.
                if (rvHttpResponse != null) {
                    PrefetchUtils.onHttpResponse(rvHttpRequest, rvHttpResponse);
                    InputStream inputStream = rvHttpResponse.getResStream();

                    // The body is read as text, with the status code and the request headers
                    // passed along.
                    Map<String, Object> result = NetworkUtils.parseResponse(rvHttpResponse.getStatusCode(), inputStream, header, NetworkOptions.Type.text);
                    callback.onPreload(PrefectchCallback.PrefetchCallbackType.TYPE_HIT, result);
                }
            } catch (Exception e) {
                RVLogger.e(TAG, "execute PrefetchTask error, type=" + context.type, e);
            }
        }
    }

    @Override
    protected boolean isValid(String name, Object... args) {
        // Only the url is required; a null header, apiParams or requestType is handled inside
        // runTask.
        return context != null && context.params != null && !TextUtils.isEmpty(context.params.url);
    }
}

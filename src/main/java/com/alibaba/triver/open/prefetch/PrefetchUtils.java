package com.alibaba.triver.open.prefetch;

import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Keeps a prefetched HTTP response for the page's own request of the same URL.
 */
public class PrefetchUtils {

    /**
     * Caches the response. Its body is read into memory first, so the cached response and the
     * prefetch task each read the whole body from a stream of their own.
     */
    public static void onHttpResponse(RVHttpRequest request, RVHttpResponse response) {
        try {
            InputStream in = response.getResStream();
            // A response without a stream is cached with an empty body.
            byte[] body = new byte[0];
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Ends at the first read that returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // An exception while reading skips both the caching and the stream swap, and is
                // only logged.
                in.close();
                body = out.toByteArray();
            }
            RVHttpResponse cached = new RVHttpResponse();
            cached.setStatusCode(response.getStatusCode());
            cached.setHeaders(response.getHeaders());
            cached.setResStream(new ByteArrayInputStream(body));
            // The original stream is drained by now, so the response gets a fresh stream over the
            // same bytes.
            response.setResStream(new ByteArrayInputStream(body));
            HttpRequestCache.cacheResponse(request, cached);
        } catch (Exception e) {
            RVLogger.e("PrefetchUtils", "cache prefetched response error", e);
        }
    }
}

/*
 * Supplies PNG and JPG resources for an App by streaming them over HTTP on demand, and tells an
 * embedded page's context when an image has finished loading. getResource only builds a lazy
 * Resource; the network request starts on the first read of its stream. openStream first looks for
 * a prefetched response in HttpRequestCache and falls back to the transport service. When the
 * stream reaches its end and the active page uses an OpenEmbedPageContext, notifyViewReady is
 * called.
 */
package com.alibaba.triver.open.impl;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceSourceType;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.network.RVTransportService;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.extension.ResourceProviderPoint;
import com.alibaba.triver.open.container.OpenEmbedPageContext;
import com.alibaba.triver.open.prefetch.HttpRequestCache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

public class ResourceProviderImpl implements NodeAware<App>, ResourceProviderPoint {

    private static final String LOG_TAG = "ResourceProviderImpl";
    /**
     * Set by setNode; while it is null, getResource returns null for every query.
     */
    App app;

    @Override
    public Resource getResource(ResourceQuery query) {
        // Only the pure URL is used, and it is purified again before the extension check.
        String urlInTest = query.pureUrl;
        if (!TextUtils.isEmpty(urlInTest) && app != null) {
            final String  url = UrlUtils.purifyUrl(urlInTest);
            RVLogger.w(LOG_TAG, url + " start load : " + Thread.currentThread().getId());
            // Only URLs ending in ".png" or ".jpg" are served here; all others, including ".jpeg",
            // fall through to null and are left to other loaders.
            if (url.endsWith(".png")) {
                RVLogger.printPerformanceLog("start load image url", url);
                return new Resource() {

                    // Shared by every stream that getStream returns for this Resource, so several
                    // wrappers read from one network stream and each byte goes to only one of
                    // them.
                    InputStream cachedStream;

                    @Override
                    public Map<String, String> getHeaders() {
                        return null;
                    }

                    @Override
                    public String getMimeType() {
                        return "image/png";
                    }

                    @Override
                    public String getEncoding() {
                        return "UTF-8";
                    }

                    @Override
                    public ResourceSourceType getSourceType() {
                        return null;
                    }

                    @Override
                    public void setSourceType(ResourceSourceType sourceType) {

                    }

                    @Override
                    public String getUrl() {
                        return null;
                    }

                    @Override
                    public boolean isLocal() {
                        return false;
                    }

                    @Override
                    public byte[] getBytes() {
                        // The body is never buffered; consumers must use getStream, since this
                        // returns an empty array.
                        return new byte[0];
                    }

                    @Override
                    public InputStream getStream() {

                        // Only single-byte read() is overridden, so bulk reads go through
                        // InputStream's default loop of one call per byte.
                        return new InputStream() {
                            @Override
                            public int read() throws IOException {
                                // The request opens lazily on the first read, on the reader's
                                // thread, not the thread that called getResource.
                                if (cachedStream == null) {
                                    try {
                                        cachedStream = openStream(url);
                                    } catch (Throwable t) {
                                        RVLogger.w(Log.getStackTraceString(t));
                                    }
                                }
                                // A failed open ends the stream as if empty; cachedStream stays
                                // null, so each later read tries to open it again.
                                if (cachedStream == null) {
                                    RVLogger.w(LOG_TAG,url + " fail load " + Thread.currentThread().getId() );
                                    return -1;
                                }
                                int read = cachedStream.read();
                                // notifyViewReady fires on every read that returns -1, not only
                                // the first, as long as the active page has an embed context.
                                if (read == -1 && app.getActivePage() != null && app.getActivePage().getPageContext() instanceof OpenEmbedPageContext) {
                                    RVLogger.w(LOG_TAG,url + " finish load " + Thread.currentThread().getId() );
                                    ((OpenEmbedPageContext) app.getActivePage().getPageContext()).notifyViewReady();
                                }
                                // The end-of-load performance log pairs with the start log written
                                // when the Resource was created.
                                if (read == -1) {
                                    RVLogger.printPerformanceLog("end load image url", url);
                                }

                                return read;
                            }

                        };
                    }

                    @Override
                    public void setBytes(byte[] data) {

                    }

                    @Override
                    public void addHeader(String key, String value) {

                    }
                };
            } else if (url.endsWith(".jpg")) {
                RVLogger.printPerformanceLog("start load image url", url);
                return new Resource() {

                    // As in the PNG branch, one stream is shared by every wrapper from this
                    // Resource.
                    InputStream cachedStream;

                    @Override
                    public Map<String, String> getHeaders() {
                        return null;
                    }

                    @Override
                    public String getMimeType() {
                        return "image/jpg";
                    }

                    @Override
                    public String getEncoding() {
                        return "UTF-8";
                    }

                    @Override
                    public ResourceSourceType getSourceType() {
                        return null;
                    }

                    @Override
                    public void setSourceType(ResourceSourceType sourceType) {

                    }

                    @Override
                    public String getUrl() {
                        return null;
                    }

                    @Override
                    public boolean isLocal() {
                        return false;
                    }

                    @Override
                    public byte[] getBytes() {
                        return new byte[0];
                    }

                    @Override
                    public InputStream getStream() {

                        return new InputStream() {
                            @Override
                            public int read() throws IOException {
                                // The JPG stream opens on first read, with the same retry on each
                                // read while the open keeps failing.
                                if (cachedStream == null) {
                                    try {
                                        cachedStream = openStream(url);
                                    } catch (Throwable t) {
                                        RVLogger.w(Log.getStackTraceString(t));
                                    }
                                }
                                if (cachedStream == null) {
                                    RVLogger.w(LOG_TAG,url + " fail load " + Thread.currentThread().getId() );
                                    return -1;
                                }
                                int read = cachedStream.read();
                                // Loading has finished here; the embedded page is told its view is
                                // ready.
                                if (read == -1 && app.getActivePage() != null && app.getActivePage().getPageContext() instanceof OpenEmbedPageContext) {
                                    RVLogger.w(LOG_TAG,url + " finish load " + Thread.currentThread().getId() );
                                    ((OpenEmbedPageContext) app.getActivePage().getPageContext()).notifyViewReady();
                                }
                                if (read == -1) {
                                    RVLogger.printPerformanceLog("end load image url", url);
                                }
                                return read;
                            }

                        };
                    }

                    @Override
                    public void setBytes(byte[] data) {

                    }

                    @Override
                    public void addHeader(String key, String value) {

                    }
                };
            }
        }
        return null;
    }

    /**
     * Returns the response body stream, or null when no response was obtained; every exception is
     * caught and printed, never thrown.
     */
    final InputStream openStream(String url) {
        try {
            RVHttpRequest request = RVHttpRequest.newBuilder().url(url).build();
            // A prefetched response for the same request is used first, so a prefetched image is
            // not fetched twice.
            RVHttpResponse response = HttpRequestCache.takeCachedResponse(request);
            if (response == null) {
                RVTransportService transportService = RVProxy.get(RVTransportService.class);
                response = transportService.httpRequest(request);
            }
            if (response != null) {
                return response.getResStream();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void setNode(WeakReference<App> node) {
        // The node is read once here, so later changes to the weak reference are not seen.
        this.app = node.get();
    }

    @Override
    public Class<App> getNodeType() {
        return App.class;
    }

}

/*
 * Contract for a URL-keyed text cache that can return a stored entry as a String, a stream or a
 * byte array, and can delete it.
 */
package com.alibaba.triver.kit.api.cache;

import java.io.InputStream;

public interface IResourceCache {

    void saveCache(String url, String content);

    String getCache(String url);

    InputStream getCacheStream(String url);

    byte[] getCacheByteArray(String url);

    void removeCache(String url);
}

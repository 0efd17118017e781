// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a resource read from a package into memory.
package com.alibaba.ariver.resource.api.content;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceSourceType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class OfflineResource implements Resource {
    private final String url;
    private byte[] bytes;
    private final Map<String, String> headers = new HashMap<>();
    private ResourceSourceType sourceType;

    public OfflineResource(String url, byte[] bytes) {
        this.url = url;
        this.bytes = bytes;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /** Guessed from the URL's file name. */
    public String getMimeType() {
        String path = url;
        if (path == null) {
            return null;
        }
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        if (path.endsWith(".js")) {
            return "application/javascript";
        }
        if (path.endsWith(".css")) {
            return "text/css";
        }
        if (path.endsWith(".json")) {
            return "application/json";
        }
        return URLConnection.guessContentTypeFromName(path);
    }

    public String getEncoding() {
        return "UTF-8";
    }

    public ResourceSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(ResourceSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLocal() {
        return true;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public InputStream getStream() {
        return bytes != null ? new ByteArrayInputStream(bytes) : null;
    }
}

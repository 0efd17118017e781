// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a resource (file of a package, or fetched) served to a page.
package com.alibaba.ariver.engine.api.resources;

import java.io.InputStream;
import java.util.Map;

public interface Resource {
    String getUrl();

    byte[] getBytes();

    void setBytes(byte[] data);

    InputStream getStream();

    String getMimeType();

    String getEncoding();

    Map<String, String> getHeaders();

    void addHeader(String key, String value);

    boolean isLocal();

    ResourceSourceType getSourceType();

    void setSourceType(ResourceSourceType sourceType);
}

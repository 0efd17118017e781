/*
 * Serializable holder for a debug package download URL, which MockAppInfoInterceptor reads back
 * from scene params under "debugInfo".
 */
package com.alibaba.triver.resource.debug;

import java.io.Serializable;

public class DebugInfo implements Serializable {

    private String mDownloadUrl;

    public DebugInfo(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }
}

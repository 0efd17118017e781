// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the result of a package download.
package com.alibaba.ariver.resource.api;

public interface PackageDownloadCallback {
    void onFinish(String installPath);

    void onFailed(String url, int errorCode, String errorMsg);
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: progress and result of a download.
package com.alibaba.ariver.kernel.common.network.download;

public interface RVDownloadCallback {
    void onPrepare(String url);

    void onProgress(String url, int progress);

    void onCancel(String url);

    void onFinish(String url);

    void onFailed(String status, int errorCode, String reason);
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: what to download and where.
package com.alibaba.ariver.kernel.common.network.download;

public class RVDownloadRequest {
    private String downloadUrl;
    private String downloadDir;
    private String downloadFileName;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }
}

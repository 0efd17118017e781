// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the HTTP and download transport the container plugs in.
package com.alibaba.ariver.kernel.common.network;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadCallback;
import com.alibaba.ariver.kernel.common.network.download.RVDownloadRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpRequest;
import com.alibaba.ariver.kernel.common.network.http.RVHttpResponse;

public interface RVTransportService extends Proxiable {
    RVHttpResponse httpRequest(RVHttpRequest request);

    void addDownload(RVDownloadRequest request, RVDownloadCallback callback);
}

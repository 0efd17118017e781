// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the flow and error log proxy.
package com.alibaba.ariver.app.api.monitor;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

public interface RVMonitor extends Proxiable {
    void flowLog(String type, String msg, String parentId, String appId, String url, Map<String, Object> ext);

    void errorLog(String type, String msg, String parentId, String appId, String url, Map<String, Object> ext);

    void error(Page page, String type, String code, String msg, Map<String, ?> params, Map<String, ?> ext);

    /** A performance point; it goes to the flow log. */
    default void performance(String type, Map<String, Object> ext, String appId, String url, String msg) {
        flowLog(type, msg, "Performance", appId, url, ext);
    }

    /** A performance log line; it goes to the flow log. */
    default void performanceLog(String msg, String type, String appId, String url, Map<String, String> params) {
        flowLog(type, msg, "Performance", appId, url, params != null ? new java.util.HashMap<String, Object>(params) : null);
    }
}

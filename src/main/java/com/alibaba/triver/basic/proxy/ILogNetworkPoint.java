/*
 * Proxy contract for reporting, per API name and app, how long HTTP and MTOP requests took and
 * whether each hit a cache.
 */
package com.alibaba.triver.basic.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface ILogNetworkPoint extends Proxiable {
    void onHttpRequestCost(String apiName, App app, long cost);

    void onHttpCacheHit(String apiName, App app, boolean hit);

    void onMtopRequestCost(String apiName, App app, long cost);

    void onMtopCacheHit(String apiName, App app, boolean hit);
}

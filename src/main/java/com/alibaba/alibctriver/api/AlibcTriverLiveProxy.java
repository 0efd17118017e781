/*
 * Proxy contract with one method, which AlibcTriverSDK.initTbLive looks up through RVProxy and
 * calls.
 */
package com.alibaba.alibctriver.api;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface AlibcTriverLiveProxy extends Proxiable {
    void initTbLive();
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: where a bridge API sends its answer.
package com.alibaba.ariver.engine.api.bridge.extension;

import com.alibaba.fastjson.JSONObject;

public interface BridgeCallback {
    void sendBridgeResponse(BridgeResponse response);

    void sendJSONResponse(JSONObject response);

    /** keepCallback: more answers will follow on the same callback. */
    void sendJSONResponse(JSONObject response, boolean keepCallback);
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the worker's answer to a message sent to it.
package com.alibaba.ariver.engine.api.bridge;

import com.alibaba.fastjson.JSONObject;

public interface SendToWorkerCallback {
    void onCallBack(JSONObject data);
}

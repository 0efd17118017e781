// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the render's answer to a message sent to it.
package com.alibaba.ariver.engine.api.bridge.model;

import com.alibaba.fastjson.JSONObject;

public interface SendToRenderCallback {
    void onCallBack(JSONObject data);
}

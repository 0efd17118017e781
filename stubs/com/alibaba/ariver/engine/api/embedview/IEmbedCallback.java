// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the answer channel of an embedded view's event.
package com.alibaba.ariver.engine.api.embedview;

import com.alibaba.fastjson.JSONObject;

public interface IEmbedCallback {
    void onResponse(JSONObject data);
}

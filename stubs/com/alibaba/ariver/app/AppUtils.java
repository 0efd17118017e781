// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: app helpers.
package com.alibaba.ariver.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.fastjson.JSONObject;

public class AppUtils {
    /** Sends the event to the render of the app's active page. */
    public static void sendToApp(App app, String event, JSONObject data, SendToRenderCallback callback) {
        if (app == null) {
            return;
        }
        Page page = app.getActivePage();
        if (page != null) {
            EngineUtils.sendToRender(page.getRender(), event, data, callback);
        }
    }
}

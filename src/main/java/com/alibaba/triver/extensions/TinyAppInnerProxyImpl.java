/*
 * Classifies apps for the container. An app counts as inner when the extend info of its model has
 * appChannel 5, and no page is placed on the embedded-webview inner-app black list.
 */
package com.alibaba.triver.extensions;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.service.TinyAppInnerProxy;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

public class TinyAppInnerProxyImpl implements TinyAppInnerProxy {
    @Override
    public boolean isInner(App app) {
        AppModel appModel = app.getData(AppModel.class);
        if (appModel != null) {
            JSONObject extendInfos = appModel.getExtendInfos();
            // getIntValue yields 0 for a missing key, so apps without appChannel are not inner.
            if (extendInfos != null && 5 == extendInfos.getIntValue("appChannel")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEmbedWebViewInnerAppBlack(Page page) {
        return false;
    }
}

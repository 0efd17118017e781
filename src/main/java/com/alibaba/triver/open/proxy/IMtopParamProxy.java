/*
 * Proxy contract for filling a fastjson request parameter object from a mini app's start Bundle,
 * app ID and AppModel.
 */
package com.alibaba.triver.open.proxy;

import android.os.Bundle;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

public interface IMtopParamProxy extends Proxiable {
    void parseMtopParam(JSONObject param, Bundle startParams, String appId, AppModel appModel);
}

/*
 * Proxiable interface whose only method returns a JSON object of extra parameters.
 */
package com.alibaba.triver.preload;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONObject;

public interface IDynamicPluginParam extends Proxiable {
    JSONObject addParam();
}

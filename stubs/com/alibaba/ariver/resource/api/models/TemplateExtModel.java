// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the template extension of an app info (a fastjson bean).
package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class TemplateExtModel implements Serializable {
    private boolean extEnable;
    private JSONObject extObj;

    public boolean isExtEnable() { return extEnable; }
    public void setExtEnable(boolean extEnable) { this.extEnable = extEnable; }
    public JSONObject getExtObj() { return extObj; }
    public void setExtObj(JSONObject extObj) { this.extObj = extObj; }
}

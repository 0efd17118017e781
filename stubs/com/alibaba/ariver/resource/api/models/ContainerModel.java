// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the container part of an app info (a fastjson bean).
package com.alibaba.ariver.resource.api.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class ContainerModel implements Serializable {
    private JSONObject launchParams;

    public JSONObject getLaunchParams() { return launchParams; }
    public void setLaunchParams(JSONObject launchParams) { this.launchParams = launchParams; }
}

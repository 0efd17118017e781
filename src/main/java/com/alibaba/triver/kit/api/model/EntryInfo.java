/*
 * Plain mutable holder of display and type data for an app's entry, with free-form extra data in a
 * fastjson JSONObject.
 */
package com.alibaba.triver.kit.api.model;

import com.alibaba.fastjson.JSONObject;

public class EntryInfo {
    public int loadingType;
    public String appLogo;
    public String appName;
    public String desc;
    public String frameType;
    public String appType;
    public String subBizType;
    public JSONObject extraInfo;
}

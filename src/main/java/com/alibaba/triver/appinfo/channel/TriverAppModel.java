package com.alibaba.triver.appinfo.channel;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;

/**
 * An app model as the app-info channels return it: the app itself plus whether the server found
 * it and, when it did not, the error page fields shown to the user.
 */
public class TriverAppModel extends AppModel {

    /**
     * Per-app flag, apart from the response's success: a response with a non-empty list succeeds
     * even if an app in it has this false.
     */
    public boolean success;

    public String errorCode;

    public String errorMsg;

    public JSONObject extInfo;

    public String errorInfo;

    public String buttonText;

    public String buttonUrl;

    public String errorLogo;

    public String errorSubInfo;

    public String downgradeUrl;

    public String guideTip;

    public String guideTipUrl;

    public String buttonType;
}

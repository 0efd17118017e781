// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the auth gateway's answer to a JS-API invoke (a JSON text).
package com.alibaba.ariver.permission.openauth.model.result;

import java.io.Serializable;

public class JsApiInvokeResultModel implements Serializable {
    private String response;

    public String getResponse() { return response; }
    public void setResponse(String response) { this.response = response; }
}

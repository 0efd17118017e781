// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the answer of a gateway (mtop) request.
package com.alibaba.ariver.app.api.mtop;

public class SendMtopResponse {
    public boolean success;
    public byte[] data;
    public String errorCode;
    public String errorMsg;
}

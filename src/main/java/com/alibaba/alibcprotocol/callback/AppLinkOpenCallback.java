package com.alibaba.alibcprotocol.callback;

/**
 * Gets the resolved link along with its target client. Failure uses String codes.
 */
public interface AppLinkOpenCallback {

    void getLinkUrl(boolean isSuccess, String targetClient, String url, int code);

    void supportFail(String code, String msg);

}

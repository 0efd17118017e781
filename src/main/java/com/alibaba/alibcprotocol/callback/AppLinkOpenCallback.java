package com.alibaba.alibcprotocol.callback;

/**
 * Gets the resolved link along with its open type. Failure uses String codes.
 */
public interface AppLinkOpenCallback {

    void getLinkUrl(boolean isNormalUrl, String openType, String url, int type);

    void supportFail(String code, String msg);

}

// Stand-in for the Weex engine (org.apache.weex): render error codes; the stand-in reports a missing or empty bundle with this one.
package org.apache.weex.common;

public enum WXErrorCode {
    WX_DEGRAD_ERR_NETWORK_CHECK_CONTENT_LENGTH_FAILED("-1003");

    private final String mErrorCode;

    WXErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}

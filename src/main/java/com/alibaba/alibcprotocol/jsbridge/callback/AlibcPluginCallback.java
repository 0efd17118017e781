/*
 * Reports plugin registration success, or failure with a code and message.
 */
package com.alibaba.alibcprotocol.jsbridge.callback;

public interface AlibcPluginCallback {
    void onRegisterSuccess();

    void onRegisterFail(int errorCode, String errorMsg);
}

/*
 * Commit result callback: a string map on success, a string code and message on failure.
 */
package com.alibaba.alibcprotocol.callback;

import java.util.Map;

public interface CpsCommitCallback {

    void onFail(String code, String msg);

    void onSuccess(Map<String, String> map);

}

/*
 * Receives one upload's outcome: an error code and message, or the Mtop response.
 */
package com.taobao.alimama.bc.cps;

import mtopsdk.mtop.domain.MtopResponse;

public interface CpsCommitCallback {
     void onFail(String error, String msg);
     void onSuccess(MtopResponse response);
}

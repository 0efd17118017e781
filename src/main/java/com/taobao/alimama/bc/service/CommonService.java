/*
 * Interface with two methods that each take a click URL and return a string, and one that commits
 * a taoke buy string with extra properties and reports back through a CpsCommitCallback.
 */
package com.taobao.alimama.bc.service;

import com.taobao.alimama.bc.cps.CpsCommitCallback;

import java.util.Map;

public interface CommonService {
    String handleAdUrl(String clickUrl);

    String handleAdUrlForClickId(String clickUrl);

    void commitTaokeInfo(final String taokeBuy, Map<String, String> extProperties, CpsCommitCallback cpsCommitCallback);
}

/*
 * Callback contract for page readiness and page failures, plus a switch that says whether an error
 * page may be shown.
 */
package com.alibaba.triver.impl;

import com.alibaba.ariver.app.api.Page;

public interface PageErrorHandler {
    void onPageReady(Page page);
    void onPageError(Page page, int errorCode, String title, String appId, String appName, String ts);

    boolean enableShowErrorPage();
}

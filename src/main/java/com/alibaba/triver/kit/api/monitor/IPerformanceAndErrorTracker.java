/*
 * Proxiable contract with one error call that takes a filled ErrReportBean and three
 * performance-log calls that take text content, two of them also a page name.
 */
package com.alibaba.triver.kit.api.monitor;

import android.content.Context;

import com.alibaba.ariver.kernel.common.Proxiable;

/**
 * Sends error reports and performance logs.
 */
public interface IPerformanceAndErrorTracker extends Proxiable {
    void sendErr(Context context, ErrReportBean bean);

    void sendPerfStageLog(String pageName, String content);

    void sendPerf(String pageName, String content);

    void sendPerfV2(String content);
}

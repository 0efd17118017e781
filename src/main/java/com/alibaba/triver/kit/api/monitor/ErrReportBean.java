/*
 * Plain mutable holder that a caller fills field by field before passing it to sendErr; it has no
 * behaviour or defaults, so any field left unset stays null.
 */
package com.alibaba.triver.kit.api.monitor;

import java.util.Map;

/**
 * One error report handed to {@link IPerformanceAndErrorTracker#sendErr}.
 */
public class ErrReportBean {
    public String arg1;
    public String arg2;
    public String arg3;
    public Map<String, String> args;
    public String errorType;
    public String aggregationType;
    public String errorAggregationCode;
    public String errorId;
    public String errorDetail;
    public Throwable throwable;
    public Thread thread;
    public String version;
}

/*
 * Contract for a pluggable remote log sink with event and point logs. Each comes in a plain form
 * and in a form that adds an integer error code and a trace name, and every call is tagged with
 * level, method, message, app and page ids and extra fields.
 */
package com.alibaba.triver.trace;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

public interface IRemoteLogProxy extends Proxiable {
    enum LogLevel{
        Verbose,
        Info,
        Warn,
        Debug,
        Error
    }

    void eventLog(String tag, LogLevel level,String method, String message, String appId, String pageId, Map<String, Object> ext);
    void pointLog(String tag, LogLevel level,String method, String message, String appId, String pageId, Map<String, Object> ext);
    void eventLogWithError(String tag, LogLevel level,String method, String message, String appId, String pageId, int error, String traceName, Map<String, Object> ext);
    void pointLogWithError(String tag, LogLevel level,String method, String message, String appId, String pageId, int error, String traceName, Map<String, Object> ext);
}

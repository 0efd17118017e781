/*
 * Keeps one logging session's trace id, WML id, receivers and string options map, and passes each
 * log call to every receiver. The options supply appType, wmlVersion, templateId, templateVersion
 * and subProcess to each model. Values set by putOption or putOptions therefore appear only on
 * logs dispatched after that call.
 */
package com.taobao.windmill.analyzer;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogSession {
    private String traceId;
    private String wmlId;
    private List<LogReceiver> listeners = new ArrayList<>();
    private Map<String, String> options;
    LogSession(String traceId, String wmlId) {
        this.traceId = traceId;
        this.wmlId = wmlId;
        options = new HashMap<>();
    }
    String getTraceId() {
        return traceId;
    }

    /**
     * Every option change is also logged itself at DEBUG, with stage "update" and tag "COMMON",
     * carrying the whole options map as info.
     */
    void putOption(String key, String option) {
        options.put(key, option);
        dispatch(Log.DEBUG, null, "update", "COMMON", LogStatus.NORMAL, null, null, (Serializable) options, null, false);
    }

    /**
     * Keys in the given map overwrite existing ones. The entries are copied into this session's
     * map; the argument map is not kept.
     */
    void putOptions(Map<String, String> options) {
        this.options.putAll(options);
        dispatch(Log.DEBUG, null, "update", "COMMON", LogStatus.NORMAL, null, null, (Serializable) this.options, null, false);
    }

    void addReceiver(LogReceiver receiver) {
        listeners.add(receiver);
    }

    /**
     * Neither logWithDefaults nor logWithTag sets error fields or toTlive, so these calls reach
     * only the text log and never the page report.
     */
    void logWithDefaults(int priority, String stage, String tag, LogStatus status, Serializable info, String label) {
        dispatch(priority, null, stage, tag, status, null, null, info, label, false);
    }

    void logWithTag(int priority, String requestId, String stage, String tag, LogStatus status, Serializable info, String label) {
        dispatch(priority, requestId, stage, tag, status, null, null, info, label, false);
    }

    /**
     * A fresh LogModel is built for each receiver, so a receiver that reassigns model fields
     * cannot change what the next receiver sees; the info object itself is shared. With no
     * receivers, nothing happens.
     */
    void dispatch(int priority, String requestId, String stage, String tag, LogStatus status, String errorCode, String errorMsg, Serializable info, String label, boolean toTlive) {
        for (LogReceiver receiver : listeners) {
            LogModel logModel = new LogModel();
            logModel.traceId = this.traceId;
            logModel.requestId = requestId;
            logModel.wmlId = this.wmlId;
            logModel.info = info;
            logModel.status = status;
            logModel.tag = tag;
            logModel.stage = stage;
            logModel.label = label;
            logModel.appType = options.get("appType");
            logModel.wmlVersion = options.get("wmlVersion");
            logModel.templateId = options.get("templateId");
            logModel.templateVersion = options.get("templateVersion");
            logModel.subProcess = options.get("subProcess");
            logModel.errorCode = errorCode;
            logModel.errorMsg = errorMsg;

            receiver.onLog(priority, logModel, toTlive);
        }
    }

}

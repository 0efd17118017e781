/*
 * Builds structured JSON log records and sends each one to three places: the RVLogger error stream
 * under REMOTE_LOG_TAG, AdapterForTraceLog.event, and an in-memory text buffer that getLog reads
 * and clearLog resets. The public event, error and point methods only resolve app and page ids
 * from the objects they are given, defaulting to empty strings. They then hand off to logEvent or
 * logFullEvent, which assemble the record. Every logging method catches Throwable, so a failure
 * while logging does not reach the caller.
 */
package com.alibaba.triver.trace;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tlog.adapter.AdapterForTraceLog;

import java.text.SimpleDateFormat;

public class TraceLogger {
    public static final String REMOTE_LOG_TAG = "TR_REMOTE_LOG";
    /**
     * Holds every record appended since class load or the last clearLog, one per line, and keeps
     * growing until clearLog replaces it.
     */
    private static StringBuilder logBuffer = new StringBuilder();

    public static void appendLog(String log) {
        if (logBuffer != null) {
            logBuffer.append(log).append("\n");
        }
    }

    public static void clearLog() {
        if (logBuffer != null) {
            logBuffer = new StringBuilder();
        }
    }

    /**
     * Returns the whole buffer as one string, with each record followed by a newline; the
     * empty-string fallback applies only if the buffer is null.
     */
    public static String getLog() {
        return logBuffer != null ? logBuffer.toString() : "";
    }

    /**
     * Used by the error and point methods. Unlike logEvent, it records errorCode and errorMessage
     * (the trace name) and places appId and pageId inside the ext object rather than at the top
     * level.
     */
    private static void logFullEvent(IRemoteLogProxy.LogLevel level, String moduleName, String logType, String message,
                                     String pid, String appId, String pageId, String error, String traceName, JSONObject ext) {
        try {
            JSONObject logEventInfo = new JSONObject();
            logEventInfo.put("moduleName", moduleName);
            try {
                long t = System.currentTimeMillis();
                // A new formatter is made on each call, giving local wall-clock time to the
                // second; if formatting fails, the record simply has no time field.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeStr = simpleDateFormat.format(t);
                logEventInfo.put("time", timeStr);
            } catch (Throwable ignore) {
            }
            logEventInfo.put(logType, message);
            logEventInfo.put("ID", pid + "_" + moduleName);
            logEventInfo.put("PID", pid);
            logEventInfo.put("errorCode", error);
            logEventInfo.put("errorMessage", traceName);
            // A caller-supplied ext is written into directly, so any appId or pageId keys it
            // already holds are overwritten, and the caller sees the added keys afterwards.
            JSONObject trackExt = ext != null ? ext : new JSONObject();
            trackExt.put("appId", appId);
            trackExt.put("pageId", pageId);
            logEventInfo.put("ext", trackExt);
            // All five levels fall through to the same branch, so the level never changes the
            // output, and RVLogger.e is used even for Debug.
            switch (level) {
                case Verbose:
                case Info:
                case Debug:
                case Warn:
                case Error:
                    RVLogger.e(REMOTE_LOG_TAG, logEventInfo.toJSONString());
                    // The JSON is serialised separately for each sink, and the adapter also
                    // receives a millisecond timestamp plus the error code and trace name as
                    // separate arguments.
                    AdapterForTraceLog.event(pid, pageId, moduleName, System.currentTimeMillis(), message, error, traceName, logEventInfo.toJSONString());
                    appendLog(logEventInfo.toJSONString());
                    break;
            }

        } catch (Throwable ignore) {
        }
    }

    /**
     * Plain event record: appId and pageId go at the top level, ext is attached as given or as an
     * empty object, and the adapter receives empty strings for error code and trace name.
     */
    private static void logEvent(IRemoteLogProxy.LogLevel level, String moduleName, String logType, String message,
                                 String pid, String appId, String pageId, JSONObject ext) {
        try {
            JSONObject logEventInfo = new JSONObject();

            logEventInfo.put("moduleName", moduleName);
            try {
                long t = System.currentTimeMillis();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String timeStr = simpleDateFormat.format(t);
                logEventInfo.put("time", timeStr);
            } catch (Throwable ignore) {
            }
            logEventInfo.put(logType, message);
            logEventInfo.put("ID", pid + "_" + moduleName);
            logEventInfo.put("PID", pid);
            logEventInfo.put("appId", appId);
            logEventInfo.put("pageId", pageId);
            logEventInfo.put("ext", ext != null ? ext : new JSONObject());

            switch (level) {
                case Verbose:
                case Info:
                case Debug:
                case Warn:
                case Error:
                    RVLogger.e(REMOTE_LOG_TAG, logEventInfo.toJSONString());
                    AdapterForTraceLog.event(pid, pageId, moduleName, System.currentTimeMillis(), message, "", "", logEventInfo.toJSONString());
                    appendLog(logEventInfo.toJSONString());
                    break;
            }

        } catch (Throwable ignore) {
        }
    }

    /**
     * The argument order into logEvent shifts the caller's values: tag becomes the module name,
     * method is stored as the message, and message is stored as the PID. So
     * eventLog("Triver/Init","START","ok",null) yields
     * {"moduleName":"Triver/Init","event":"START","ID":"ok_Triver/Init","PID":"ok",...}.
     */
    public static void eventLog(String tag, String method, String message, JSONObject ext) {
        try {
            logEvent(IRemoteLogProxy.LogLevel.Debug, tag, "event", method, message, "", "", ext);
        } catch (Throwable ignore) {
        }
    }

    /**
     * App and page are each optional; a missing one leaves its id as an empty string, and pageId
     * is String.valueOf the page's id.
     */
    public static void eventLogWithAppPage(String tag, String method, String message, App app, Page page, JSONObject ext) {
        try {
            String appId = "";
            String pageId = "";
            if (app != null) {
                appId = app.getAppId();
            }
            if (page != null) {
                pageId = String.valueOf(page.getPageId());
            }

            logEvent(IRemoteLogProxy.LogLevel.Debug, tag, "event", method, message, appId, pageId, ext);
        } catch (Throwable ignore) {
        }
    }

    /**
     * The app id is taken from the page's own app, so a page with no app still logs its page id
     * with an empty app id.
     */
    public static void eventLogWithPage(String tag, String method, String message, Page page, JSONObject ext) {
        try {
            String appId = "";
            String pageId = "";
            if (page != null && page.getApp() != null) {
                appId = page.getApp().getAppId();
            }
            if (page != null) {
                pageId = String.valueOf(page.getPageId());
            }

            logEvent(IRemoteLogProxy.LogLevel.Debug, tag, "event", method, message, appId, pageId, ext);
        } catch (Throwable ignore) {
        }
    }

    public static void eventLogWithApp(String tag, String method, String message, App app, JSONObject ext) {
        try {
            String appId = "";
            if (app != null) {
                appId = app.getAppId();
            }

            logEvent(IRemoteLogProxy.LogLevel.Debug, tag, "event", method, message, appId, "", ext);
        } catch (Throwable ignore) {
        }
    }

    public static void eventLogWithAppId(String tag, String method, String message, String appId, JSONObject ext) {
        try {

            logEvent(IRemoteLogProxy.LogLevel.Debug, tag, "event", method, message, appId, "", ext);
        } catch (Throwable ignore) {
        }
    }

    public static void eventLogWithIds(String tag, String method, String message, String appId, String pageId, JSONObject ext) {
        try {
            logEvent(IRemoteLogProxy.LogLevel.Debug, tag, "event", method, message, appId, pageId, ext);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Error records use logType "error", so the method text lands under the "error" key; the error
     * and traceName arguments become errorCode and errorMessage.
     */
    public static void errorLog(String tag, String method, String message, String error, String traceName, JSONObject ext) {
        try {
            logFullEvent(IRemoteLogProxy.LogLevel.Error, tag, "error", method, message, "", "", error, traceName, ext);
        } catch (Throwable ignore) {
        }
    }

    public static void errorLogWithPage(String tag, String method, String message, Page page, String error, String traceName, JSONObject ext) {
        try {
            String appId = "";
            String pageId = "";
            if (page != null && page.getApp() != null) {
                appId = page.getApp().getAppId();
            }
            if (page != null) {
                pageId = String.valueOf(page.getPageId());
            }

            logFullEvent(IRemoteLogProxy.LogLevel.Error, tag, "error", method, message, appId, pageId, error, traceName, ext);
        } catch (Throwable ignore) {
        }
    }

    public static void errorLogWithApp(String tag, String method, String message, App app, String error, String traceName, JSONObject ext) {
        try {
            String appId = "";
            if (app != null) {
                appId = app.getAppId();
            }

            logFullEvent(IRemoteLogProxy.LogLevel.Error, tag, "error", method, message, appId, "", error, traceName, ext);
        } catch (Throwable ignore) {
        }
    }

    public static void errorLogWithIds(String tag, String method, String message, String appId, String error, String traceName, JSONObject ext) {
        try {
            logFullEvent(IRemoteLogProxy.LogLevel.Error, tag, "error", method, message, appId, "", error, traceName, ext);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Point records go through logFullEvent at Debug level, with logType "point", errorCode "0"
     * and an empty errorMessage.
     */
    public static void pointLogWithPage(String tag, String method, String message, Page page, JSONObject ext) {
        try {
            String appId = "";
            String pageId = "";
            if (page != null && page.getApp() != null) {
                appId = page.getApp().getAppId();
            }
            if (page != null) {
                pageId = String.valueOf(page.getPageId());
            }

            logFullEvent(IRemoteLogProxy.LogLevel.Debug, tag, "point", method, message, appId, pageId, "0", "", ext);
        } catch (Throwable ignore) {
        }
    }
}

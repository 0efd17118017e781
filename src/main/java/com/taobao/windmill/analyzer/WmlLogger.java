/*
 * Static entry point for WML logging. It keeps sessions keyed by a caller id and routes LogHelper
 * calls either to the matching LogSession or, when there is none, straight to a new TLogReceiver.
 * Callers first createSession, may add options and receivers, then log through LogHelper;
 * renameSession and removeSession re-key or drop sessions. Routed logs carry the session's trace
 * id and options, while fallback logs carry only the id as wmlId. The monitored variants set
 * toTlive so that TLogReceiver also reports to PageService.
 */
package com.taobao.windmill.analyzer;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WmlLogger {
    /**
     * Sessions keyed by caller id. An id with no entry falls back to direct dispatch.
     */
    private static Map<String, LogSession> sessions = new HashMap<>();
    /**
     * Shared suffix source for generateTraceId, so two ids generated from the same session differ.
     */
    private static final AtomicInteger counter = new AtomicInteger(0);
    // 创建过session后置为true
    private static boolean enabled = false;

    /**
     * A duplicate id is ignored, so the first traceId and wmlId stay. Each new session starts with
     * one TLogReceiver. The first creation turns on session routing for the rest of the process,
     * since removeSession never clears the flag.
     */
    public static void createSession(String id, String wmlId, String traceId) {
        if (!sessions.containsKey(id)) {
            LogSession session = new LogSession(traceId, wmlId);
            session.addReceiver(new TLogReceiver());
            sessions.put(id, session);
            enabled = true;
        }
    }

    /**
     * Moves a session to a new key. An empty newIndex, an unchanged key or an unknown oldIndex
     * leaves everything as it is. An existing session under newIndex is replaced.
     */
    public static void renameSession(String oldIndex, String newIndex) {
        if (!TextUtils.isEmpty(newIndex) && !newIndex.equals(oldIndex)) {
            if (sessions.containsKey(oldIndex)) {
                LogSession session = sessions.remove(oldIndex);
                sessions.put(newIndex, session);
            }
        }
    }

    /**
     * Unknown ids are ignored. Exceptions from the session, including those thrown by receivers
     * during the "update" log, are caught and written to logcat.
     */
    public static void addOptions(String id, Map<String, String> options) {
        if (sessions.get(id) != null) {
            try {
                LogSession session = sessions.get(id);
                session.putOptions(options);
            } catch (Exception e) {
                Log.e("WMLAnalyzer", "addOptions error", e);
            }
        }
    }

    public static void setOption(String id, String key, String option) {
        if (sessions.get(id) != null) {
            try {
                LogSession session = sessions.get(id);
                session.putOption(key, option);
            } catch (Exception e) {
                Log.e("WMLAnalyzer", "addOptions error", e);
            }
        }
    }

    /**
     * Only removes the map entry; the enabled flag stays true.
     */
    public static void removeSession(String id) {
        sessions.remove(id);
    }

    public static void addSessionReceiver(String index, LogReceiver receiver) {
        if (sessions.get(index) != null) {
            sessions.get(index).addReceiver(receiver);
        }
    }

    /**
     * With a session, the result is its traceId followed by the counter: "abc" with counter 7
     * gives "abc7". Without a session, it is the key, then a random double below one million in
     * Java's default text form, then the counter. The counter advances in both cases.
     */
    public static String generateTraceId(String key) {
        if (sessions.get(key) != null) {
            return sessions.get(key).getTraceId() + counter.getAndIncrement();
        } else {
            return key + Math.random() * 1000000 + counter.getAndIncrement();

        }
    }

    /**
     * Logging entry points. The short forms fill in stage "normal", a null label and a fixed
     * priority, then delegate to the Routed or Monitored methods, which hold the routing logic.
     */
    public static class LogHelper {

        public static void logDebug(String id, String tag, Serializable data) {
            LogHelper.logDebugRouted(id, "normal", tag, LogStatus.NORMAL, data, null);
        }

        /**
         * Always passes LogStatus.ERROR; logDebug likewise always passes NORMAL.
         */
        public static void logError(String id, String tag, Serializable data) {
            LogHelper.logErrorRouted(id, "normal", tag, LogStatus.ERROR, data, null);
        }

        public static void logDebugWithStatus(String id, String stage, String tag, LogStatus status, Serializable data) {
            LogHelper.logDebugRouted(id, stage, tag, status, data, null);
        }

        public static void logWarnWithStatus(String id, String stage, String tag, LogStatus status, Serializable data) {
            LogHelper.logWarnRouted(id, stage, tag, status, data, null);
        }

        public static void logErrorWithStatus(String id, String stage, String tag, LogStatus status, Serializable data) {
            LogHelper.logErrorRouted(id, stage, tag, status, data, null);
        }

        /**
         * Goes through logErrorMonitored, so it dispatches at ERROR priority with toTlive set, not
         * at DEBUG.
         */
        public static void logDebugWithErrorInfo(String id, String stage, String tag, LogStatus status, String errorCode, String errorMsg, Serializable data) {
            LogHelper.logErrorMonitored(id, stage, tag, status, errorCode, errorMsg, data, null);
        }

        public static void logDebugMonitored(String id, String requestId, String stage, String tag, LogStatus status, Serializable data) {
            LogHelper.logDebugMonitored(id, requestId, stage, tag, status, data, null);
        }

        public static void logErrorMonitoredWithTag(String id, String requestId, String stage, String tag, LogStatus status, String errorCode, String errorMsg, Serializable data) {
            logErrorMonitoredWithTag(id, requestId, stage, tag, status, errorCode, errorMsg, data, null);
        }

        /**
         * With monitored true, the error fields travel separately and reach PageService. Otherwise
         * they are folded into a map together with data (data is omitted when null) and logged at
         * ERROR without a page report.
         */
        public static void logWithErrorFlag(String id, String stage, String tag, LogStatus status, String errorCode, String errorMsg, Serializable data, boolean monitored) {
            if (monitored) {
                LogHelper.logErrorMonitored(id, stage, tag, status, errorCode, errorMsg, data, null);
            } else {
                Map<String, Object> info = new HashMap<>();
                info.put("errorCode", errorCode);
                info.put("errorMsg", errorMsg);
                if (data != null) {
                    info.put("data", data);
                }
                LogHelper.logErrorRouted(id, stage, tag, status, (Serializable) info, null);
            }
        }

        /**
         * Routing rule shared by the Routed methods. Before any session exists, or when the id has
         * no session, a bare model goes straight to a new TLogReceiver; otherwise the session
         * passes it to all its receivers. Exceptions from a session are caught and logged, so
         * callers never see them.
         */
        public static void logDebugRouted(String id, String stage, String tag, LogStatus status, Serializable data, String label) {
            if (!enabled) {
                LogHelper.dispatchLog(Log.DEBUG, id, stage, tag, status, null, null, data, label, false);
                return;
            }
            if (sessions.get(id) != null) {
                try {
                    LogSession session = sessions.get(id);
                    session.logWithDefaults(Log.DEBUG, stage, tag, status, data, label);
                } catch (Exception e) {
                    Log.e("WMLAnalyzer", "d sendBroadcast error", e);
                }
            } else {
                LogHelper.dispatchLog(Log.DEBUG, id, stage, tag, status, null, null, data, label, false);
            }
        }

        /**
         * Same routing as logDebugRouted, at WARN priority.
         */
        public static void logWarnRouted(String id, String stage, String tag, LogStatus status, Serializable data, String label) {
            if (!enabled) {
                LogHelper.dispatchLog(Log.WARN, id, stage, tag, status, null, null, data, label, false);
                return;
            }
            if (sessions.get(id) != null) {
                try {
                    LogSession session = sessions.get(id);
                    session.logWithDefaults(Log.WARN, stage, tag, status, data, label);
                } catch (Exception e) {
                    Log.e("WMLAnalyzer", "w sendBroadcast error", e);
                }
            } else {
                LogHelper.dispatchLog(Log.WARN, id, stage, tag, status, null, null, data, label, false);
            }
        }

        /**
         * Same routing at ERROR priority. Status comes from the caller, so an ERROR-priority entry
         * can still carry NORMAL status.
         */
        public static void logErrorRouted(String id, String stage, String tag, LogStatus status, Serializable data, String label) {
            if (!enabled) {
                LogHelper.dispatchLog(Log.ERROR, id, stage, tag, status, null, null, data, label, false);
                return;
            }
            if (sessions.get(id) != null) {
                try {
                    LogSession session = sessions.get(id);
                    session.logWithDefaults(Log.ERROR, stage, tag, status, data, label);
                } catch (Exception e) {
                    Log.e("WMLAnalyzer", "e sendBroadcast error", e);
                }
            } else {
                LogHelper.dispatchLog(Log.ERROR, id, stage, tag, status, null, null, data, label, false);
            }
        }

        public static void logErrorMonitored(String id, String stage, String tag, LogStatus status, String errorCode, String errorMsg, Serializable data, String label) {
            logErrorMonitoredWithTag(id, null, stage, tag, status, errorCode, errorMsg, data, label);
        }

        /**
         * Before any session exists, the fallback keeps the error fields and reports to
         * PageService. When sessions are enabled but this id has none, the fallback passes no
         * error fields and toTlive false, so the event reaches only the text log.
         */
        public static void logErrorMonitoredWithTag(String id, String requestId, String stage, String tag, LogStatus status, String errorCode, String errorMsg, Serializable data, String label) {
            if (!enabled) {
                LogHelper.dispatchLog(Log.ERROR, id, stage, tag, status, errorCode, errorMsg, data, label, true);
                return;
            }
            if (sessions.get(id) != null) {
                try {
                    LogSession session = sessions.get(id);
                    // Only this path passes requestId on; the fallback dispatch has no parameter
                    // for it.
                    session.dispatch(Log.ERROR, requestId, stage, tag, status, errorCode, errorMsg, data, label, true);
                } catch (Exception e) {
                    Log.e("WMLAnalyzer", "eAndMonitor sendBroadcast error", e);
                }
            } else {
                LogHelper.dispatchLog(Log.ERROR, id, stage, tag, status, null, null, data, label, false);
            }
        }

        /**
         * Same three-way routing as logErrorMonitoredWithTag, at DEBUG priority and without error
         * fields.
         */
        public static void logDebugMonitored(String id, String requestId, String stage, String tag, LogStatus status, Serializable data, String label) {
            if (!enabled) {
                LogHelper.dispatchLog(Log.DEBUG, id, stage, tag, status, null, null, data, label, true);
                return;
            }
            if (sessions.get(id) != null) {
                try {
                    LogSession session = sessions.get(id);
                    session.dispatch(Log.DEBUG, requestId, stage, tag, status, null, null, data, label, true);
                } catch (Exception e) {
                    Log.e("WMLAnalyzer", "dAndMonitor sendBroadcast error", e);
                }
            } else {
                LogHelper.dispatchLog(Log.DEBUG, id, stage, tag, status, null, null, data, label, false);
            }
        }

        public static void logWithStatus(String id, String stage, String tag, LogStatus status, Serializable datas) {
            LogHelper.logWithLabel(id, stage, tag, status, datas, null);
        }

        /**
         * Both logWithStatus and logWithLabel are monitored DEBUG logs. They reach PageService
         * when routed to a session or when no session has been created yet.
         */
        public static void logWithLabel(String id, String stage, String tag, LogStatus status, Serializable datas, String label) {
            LogHelper.logDebugMonitored(id, null, stage, tag, status, datas, label);
        }

        /**
         * Builds a model without traceId, requestId or options, using id as wmlId, and catches
         * exceptions from the receiver. TLogReceiver has no instance fields, so a new instance per
         * call carries nothing over.
         */
        private static void dispatchLog(int priority, String id, String stage, String tag, LogStatus status, String errorCode, String errorMsg, Serializable data, String label, boolean monitored) {
            LogModel logModel = new LogModel();
            logModel.wmlId = id;
            logModel.info = data;
            logModel.status = status;
            logModel.tag = tag;
            logModel.stage = stage;
            logModel.label = label;
            logModel.errorCode = errorCode;
            logModel.errorMsg = errorMsg;
            try {
                new TLogReceiver().onLog(priority, logModel, monitored);
            } catch (Exception e) {
                Log.e("WMLAnalyzer", "WMLTLogReceiver().onReceived error", e);
            }
        }
    }
}

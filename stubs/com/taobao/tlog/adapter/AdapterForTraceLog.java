// Stand-in for the remote trace log (com.taobao.tlog), not served: trace events are written to
// android.util.Log.
package com.taobao.tlog.adapter;

import android.util.Log;

public class AdapterForTraceLog {

    public static void event(String pid, String pageId, String moduleName, long time, String message, String error,
        String traceName, String info) {
        Log.i("TraceLog", moduleName + " pid=" + pid + " page=" + pageId + " t=" + time + " " + message
            + (error == null || error.isEmpty() ? "" : " error=" + error)
            + (traceName == null || traceName.isEmpty() ? "" : " trace=" + traceName) + " " + info);
    }
}

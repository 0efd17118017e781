/*
 * Writes each log model to the platform LogService and to logcat. For monitored events it also
 * reports a JSON summary to PageService. Both services are looked up through ServiceManager on
 * every call, and either side is skipped when its service is absent.
 */
package com.taobao.windmill.analyzer;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.windmill.ServiceManager;
import com.taobao.windmill.service.LogService;
import com.taobao.windmill.service.PageService;

public class TLogReceiver implements LogReceiver {
    public final static String SOURCE_NAME = "windmill";

    TLogReceiver() {}

    @Override
    public void onLog(int priority, LogModel model, boolean toTlive) {
        // The page payload is built before model.toString runs below, so it reflects info before
        // the error fields are merged into it.
        if (toTlive) {
            PageService pageService = ServiceManager.getService(PageService.class);
            if (pageService != null) {
                JSONObject data = new JSONObject();
                // Only an info of type JSONObject is copied into the payload; any other info type
                // is left out of the report.
                if (model.info instanceof JSONObject) {
                    data.putAll((JSONObject) model.info);
                }
                data.put("traceId", model.traceId);
                if (!TextUtils.isEmpty(model.requestId)) {
                    data.put("requestId",model.requestId);
                }
                data.put("wmlId", model.wmlId);
                data.put("wmlVersion", model.wmlVersion);
                if (!TextUtils.isEmpty(model.templateId)) {
                    data.put("templateId", model.templateId);
                }
                if (!TextUtils.isEmpty(model.templateVersion)) {
                    data.put("templateVersion", model.templateVersion);
                }
                data.put("appType", model.appType);
                data.put("subProcess", model.subProcess);

                // Example: tag "render" with an empty errorCode and message gives code
                // "render_ERROR" and message "unknown". SUCCESS and NORMAL both report as
                // "wml_success".
                if (model.status == LogStatus.ERROR) {
                    String errorCode = model.errorCode;
                    String errorMsg = model.errorMsg;
                    if (TextUtils.isEmpty(errorCode)) {
                        errorCode = "ERROR";
                    }
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "unknown";
                    }
                    pageService.reportToPage(SOURCE_NAME, model.stage, model.tag + "_" + errorCode, errorMsg, data.toJSONString());
                } else {
                    pageService.reportToPage(SOURCE_NAME, model.stage, "wml_success", null, data.toJSONString());
                }
            }
        }
        // This part runs whether or not toTlive is set.
        LogService logService = ServiceManager.getService(LogService.class);
        if (logService != null) {
            String content = model.toString();
            // A null wmlId yields the tag "windmill.null".
            String tag = "windmill." + model.wmlId;
            // Priorities other than DEBUG, INFO, WARN and ERROR, such as VERBOSE, are written
            // nowhere.
            switch (priority) {
                case Log.DEBUG:
                    logService.debug(tag, content);
                    Log.d("windmill_new", content);
                    break;
                case Log.INFO:
                    logService.info(tag, content);
                    Log.i("windmill_new", content);
                    break;
                case Log.WARN:
                    logService.warn(tag, content);
                    Log.w("windmill_new", content);
                    break;
                case Log.ERROR:
                    logService.error(tag, content);
                    Log.e("windmill_new", content);
                    break;
            }
        }

    }
}

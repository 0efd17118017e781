/*
 * Reports mini-app errors and performance data to UTAnalytics as custom hits with event id 19999,
 * under "Page_TRVError" or "Page_TRVPerf". Both error and performance hits first pass through
 * IMonitorProxy sampling. Stage logs go only to the local performance log, and the V2 entry point
 * sends nothing.
 */
package com.alibaba.triver.open.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.monitor.ErrReportBean;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.open.proxy.IMonitorProxy;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

public class PerformanceAndErrorSender implements IPerformanceAndErrorTracker {

	private static final int VERSION = 2;
	private static final String MARKER = "TRiver_______TRiver";
	private static final String TAG = "TRiver";

	private boolean enabled = true;
	private final String topic = "RV_PERFORMANCE";
	private final String extra = null;
	private final Integer PERF_CODE = 61004;

	@Override
	public void sendErr(final Context context, ErrReportBean bean) {
		try {
			// Sampling is keyed on the error's arg1..arg3; a rejected sample returns with nothing
			// logged or sent.
			if(!RVProxy.get(IMonitorProxy.class).hitSampling("Page_TRVError",bean.arg1, bean.arg2, bean.arg3)) {
				return;
			}
			RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "error: [type]" + bean.errorType + ", [aggregationType]" + bean.aggregationType + ", [msg]" + bean.errorDetail);
			// The bean's own args map is filled in place, so the caller's bean is changed by this
			// call.
			if (bean.args == null) {
				bean.args = new HashMap<String, String>();
			}
			bean.args.put("errorType", bean.errorType);
			bean.args.put("aggregationType", bean.aggregationType);
			bean.args.put("exceptionCode", bean.errorAggregationCode);
			bean.args.put("exceptionId", bean.errorId);
			bean.args.put("exceptionDetail", bean.errorDetail);
			// A missing throwable or thread is stored as a null value, not left out.
			bean.args.put("throwable", bean.throwable != null ? bean.throwable.getLocalizedMessage() : null);
			bean.args.put("thread", bean.thread != null ? bean.thread.getName() : null);
			bean.args.put("exceptionVersion", bean.version);
			UTOriginalCustomHitBuilder originalCustomHitBuilder = new UTOriginalCustomHitBuilder("Page_TRVError",
					19999, bean.arg1, bean.arg2, bean.arg3, bean.args);
			UTAnalytics.getInstance().getDefaultTracker().send(originalCustomHitBuilder.build());
		} catch (Exception e) {
			RVLogger.w(Log.getStackTraceString(e));
		}
	}

	@Override
	public void sendPerfStageLog(String pageName, String content) {
		// Stage logs skip sampling and are never sent to UTAnalytics.
		RVLogger.printPerformanceLog(pageName, content);
	}

	@Override
	public void sendPerf(String pageName, String content) {
		// Unlike sendErr, this path has no try/catch, so an exception from parsing content
		// propagates to the caller.
		if(!RVProxy.get(IMonitorProxy.class).hitSampling("Page_TRVPerf",null, null, null)) {
			return;
		}
		RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "performance: [topic]" + pageName + ", [content]" + content);
		Map<String, String> args = new HashMap <String, String>();
		args.put("topic", pageName);
		// Top-level keys of the JSON content are flattened to strings after "topic" is set, so a
		// "topic" key in content overrides pageName; e.g. {"topic":"x","cost":12} sends topic=x
		// and cost=12.
		if(!TextUtils.isEmpty(content)) {
			JSONObject object = JSONObject.parseObject(content);
			for(String key: object.keySet()) {
				args.put(key, object.getString(key));
			}
		}

		UTOriginalCustomHitBuilder originalCustomHitBuilder = new UTOriginalCustomHitBuilder("Page_TRVPerf",
				19999, null, null, null, args);
		UTAnalytics.getInstance().getDefaultTracker().send(originalCustomHitBuilder.build());
	}

	@Override
	public void sendPerfV2(String content) {
	}
}

/*
 * Contract for reporting a span given its start and end times.
 */
package com.taobao.windmill.service;

import android.content.Context;

/**
 * 时长上报
 */
public interface DurationReporter {

  void reportDuration(Context context, long startTime, long endTime);

}

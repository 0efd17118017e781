/*
 * Declares metric reporting overloads: counter values with or without a type, Position dimensions
 * with KeyValue measures, or string values with numeric metrics.
 */
package com.taobao.adapter;

import java.util.List;
import java.util.Map;

public interface StatsReporter {

    public void report(String metricsName, String counter, String value);

    public void report(String metricsName, String counter, String type, String value);

    public void report(String module, String monitorPoint, List<Position> dimensions,
            List<KeyValue> measures);

    public void report(String mmId, String eventId, Map<String, String> values,
            Map<String, Double> metrics);
}

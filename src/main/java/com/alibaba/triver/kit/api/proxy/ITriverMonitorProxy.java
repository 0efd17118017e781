/*
 * Records performance stages, data and events per App, and drives page-view tracking through an
 * opaque pvArgs object. Its methods also cover control hits, custom events and errors. Most
 * tracking calls return a boolean instead of throwing.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

/**
 * Desc: UC related logger
 *
 */
public interface ITriverMonitorProxy extends Proxiable {

    /**
     * The overload without a time leaves the timestamp to the implementation, while the other
     * takes an explicit time.
     */
    void addStagePerformance(App app, String stage);

    void addStagePerformance(App app, String stage, long time);

    void addData2Performance(App app, String key, String value);

    void addDatas2Performance(App app, String key, Map<String, String> value);

    void addEvent2Performance(App app, String key, Map<String, String> args);

    boolean controlHit(String subModuleId, Map<String, String> args);

    /**
     * pvArgs is typed as Object, so its expected form is set by the implementation.
     */
    boolean pageAppear(Object pvArgs);

    boolean pageDisappear(Object pvArgs);

    boolean skipPage(Object nextPvId);

    boolean updatePageName(Object pvArgs, String pvName);

    boolean updatePageUrl(Object pvArgs, String pvUrl);

    boolean updatePageProperties(Object pvArgs, Map<String, String> properties);

    boolean updatePageUtparam(Object pvArgs, String pvUtParam);

    /**
     * The updateNextPage methods set values for the next page view rather than the current one.
     */
    boolean updateNextPageUtparam(Object pvArgs, String pvUtParam);

    boolean updateNextPageProperties(Object pvArgs, Map<String, String> properties);

    boolean customAdvance(String action, String monitorPoint, String pageId, String spm, String arg1, Map<String, String> args);

    /**
     * The same as the overload above, with one extra map of Object values.
     */
    boolean customAdvance(String action, String monitorPoint, String pageId, String spm, String arg1, Map<String, String> args, Map<String, Object> extras);

    void error(String monitorPoint, String arg1, String arg2, Map<String, Object> configMap, Map<String, Object> params);
}

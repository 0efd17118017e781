/*
 * A preload job that yields a TSRResource to the preload scheduler. Each preLoad call first
 * discards the TSRResource the scheduler already holds ready. It then asks the registered
 * ITSRProxy for snapshot data, passing the start parameters and a launch URL read from them. The
 * result is wrapped in a new TSRResource.
 */
package com.alibaba.triver.kit.api.preload.tsr;

import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.io.Serializable;
import java.util.Map;

/**
 * desc: tsr数据预加载job
 */
public class TSRPreloadJob implements IPreloadJob<TSRResource>, Serializable {

    /**
     * Key looked up in the StartClientBundle's startParams to get the launch URL passed to the
     * proxy.
     */
    private static final String ORI_URL_KEY = "ori_url";

    /**
     * Final, so subclasses cannot skip the clearing step that runs before each fetch; pointType
     * does not change the result.
     */
    @Override
    public final TSRResource preLoad(Map<String, Object> startParam, PreloadScheduler.PointType pointType) {
        //每次调用preload之前，删除缓存中的上一个版本的数据
        PreloadScheduler.getInstance().getAndRemoveReadyResult(-1L, TSRResource.class);
        //获取TSR数据
        ITSRProxy itsrProxy = RVProxy.get(ITSRProxy.class);
        // Stays an empty string when no ITSRProxy is registered, so the job still returns a
        // resource instead of failing.
        String tsrData = "";
        if (itsrProxy != null) {
            // getLaunchUrl runs only here, so its cast and lookup happen only when a proxy exists.
            tsrData = itsrProxy.getTemplateSnapshotData(startParam, getLaunchUrl(startParam));
        }
        return new TSRResource(tsrData);
    }

    private String getLaunchUrl(Map<String, Object> startParams) {
        // Requires startParams to hold a StartClientBundle under "startParamsBundle"; a missing
        // entry gives a NullPointerException and a wrong type gives a ClassCastException.
        StartClientBundle oriStartParamBundle = (StartClientBundle) startParams.get("startParamsBundle");
        return oriStartParamBundle.startParams.getString(ORI_URL_KEY);
    }

    /**
     * Matches the class removed from the scheduler at the start of preLoad.
     */
    @Override
    public Class<TSRResource> getResultClazz() {
        return TSRResource.class;
    }

    @Override
    public String getJobName() {
        return "TSRPreloadJob";
    }
}

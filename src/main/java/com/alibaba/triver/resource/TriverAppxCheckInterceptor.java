/*
 * Adds launch-stage tracking around the appx minimum-version check done by
 * TinyCheckAppXInterceptor. init keeps the PrepareContext so the later update callbacks, which
 * receive only a boolean, can still read the app id, start params and scene params. Each stage is
 * recorded twice. It becomes a point on the main LaunchMonitorData taken from the scene params,
 * when one exists, and a TriverLaunchPointer committed to ITriverAppMonitorProxy. The start point
 * is written before the superclass check. The finish point is written after a passing check or
 * from onUpdateSuccess or onUpdateFail. Only the failure path uses status 0.0 and sets an error.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.integration.resource.interceptor.TinyCheckAppXInterceptor;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.utils.CommonUtils;

public class TriverAppxCheckInterceptor extends TinyCheckAppXInterceptor {

    /**
     * This stays null until init runs. Before that, the update callbacks skip tracking and only
     * forward to the superclass.
     */
    private PrepareContext prepareContext;

    @Override
    public void init(PrepareContext prepareContext, PrepareCallback callback) {
        super.init(prepareContext, callback);
        this.prepareContext = prepareContext;
    }

    @Override
    public boolean checkAppxMinVersion(PrepareContext prepareContext) {
        // A null context returns false before any point is recorded.
        if (prepareContext == null) {
            return false;
        }
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getMainMonitorData(prepareContext.getSceneParams());
        if(launchMonitorData != null) {
            launchMonitorData.addPoint("appxCheckStart");
        }
        TriverLaunchPointer pointer = TriverLaunchPointer.build()
                .setAppId(prepareContext.getAppId())
                .setStartParams(prepareContext.getStartParams())
                .setStage("appxCheckStart")
                .setStatus(1.0)
                .create();
        RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);

        // The start point is committed before this call, so it is recorded even if the superclass
        // check throws.
        boolean result = super.checkAppxMinVersion(prepareContext);

        // Only a passing check records the finish point here. A false result returns without one.
        if(result) {
            if(launchMonitorData != null) {
                launchMonitorData.addPoint("appxCheckFinish");
            }
            TriverLaunchPointer innerPointer = TriverLaunchPointer.build()
                    .setAppId(prepareContext.getAppId())
                    .setStage("appxCheckFinish")
                    .setStartParams(prepareContext.getStartParams())
                    .setStatus(1.0)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(innerPointer);
        }
        return result;
    }

    @Override
    public void onUpdateSuccess(boolean isSync) {
        //类似于checkAppxMinVersion方法埋点
        if(prepareContext != null) {
            // The points are written before super.onUpdateSuccess, so they come ahead of anything
            // the superclass does on success.
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getMainMonitorData(prepareContext.getSceneParams());
            if(launchMonitorData != null) {
                launchMonitorData.addPoint("appxCheckFinish");
            }
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setAppId(prepareContext.getAppId())
                    .setStartParams(prepareContext.getStartParams())
                    .setStage("appxCheckFinish")
                    .setStatus(1.0)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
        }
        super.onUpdateSuccess(isSync);
    }

    @Override
    public void onUpdateFail(boolean isSync) {
        if(prepareContext != null) {
            // The failure finish mirrors the success one but uses status 0.0, error code "7" and
            // the message "appx check failed".
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getMainMonitorData(prepareContext.getSceneParams());
            if(launchMonitorData != null) {
                launchMonitorData.addPoint("appxCheckFinish");
            }
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setAppId(prepareContext.getAppId())
                    .setStage("appxCheckFinish")
                    .setStatus(0.0)
                    .setStartParams(prepareContext.getStartParams())
                    .setErrorCode("7")
                    .setErrorMsg("appx check failed")
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
        }
        // The superclass failure callback always receives false, whatever isSync was. When the
        // CommonUtils switch returns true and isSync is true, the superclass callback is not
        // called at all.
        if (CommonUtils.closeAppxForceUndateError()){
            //仅在非同步时调用失败回调
            if (!isSync){
                super.onUpdateFail(false);
            }
        } else {
            //总是调用失败回调
            super.onUpdateFail(false);
        }
    }
}

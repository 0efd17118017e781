/*
 * Main app package that reports its parse and verification stages to two monitors.
 * beforeParsePackage decides whether verification runs and marks "packageLoadStart",
 * onParsePackageSuccess marks "packageLoadFinish" with status 1.0, and onVerifyError commits
 * failure pointers. Each hook first calls the superclass, then reads the version, developer
 * version and template id from getAppModel(). It then builds a TriverLaunchPointer for
 * ITriverAppMonitorProxy. For start and success, it also adds a point to the app's sub
 * LaunchMonitorData. Every reporting step sits inside a try block, so an exception there is logged
 * by its message and does not leave the callback.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.content.MainResourcePackage;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

public class TriverResourcePackage extends MainResourcePackage {

    private static final String LOG_TAG = "TriverResourcePackage";

    /**
     * Kept only so each pointer can carry the context's start params; it may be null.
     */
    private ResourceContext resourceContext;

    /**
     * Taken from the context once, at construction. It is null when the context is null, which
     * turns off the launch-monitor points in every hook.
     */
    private App app;

    public TriverResourcePackage(ResourceContext resourceContext) {
        super(resourceContext);
        this.resourceContext = resourceContext;
        if(resourceContext != null){
            app = resourceContext.getApp();
        }
    }

    @Override
    public void setup(boolean onResume) {
        // Only delegates to the superclass.
        super.setup(onResume);
    }

    /**
     * 包解析和校验成功后的回调
     * @param context
     */
    @Override
    protected void onParsePackageSuccess(ParseContext context) {
        super.onParsePackageSuccess(context);
        try{
            // The template id stays null when the app info has no template config. A null app
            // model leaves all three values null, and the pointer is still committed with appId().
            // A null app info model throws inside the try block and skips both reports.
            AppModel appModel = getAppModel();
            String version = null;
            String developerVersion = null;
            String templateId = null;
            if(appModel != null){
                version = appModel.getAppVersion();
                developerVersion = appModel.getAppInfoModel().getDeveloperVersion();
                if(appModel.getAppInfoModel().getTemplateConfig() != null){
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setAppId(appId())
                    .setVersion(version)
                    .setStartParams(resourceContext != null ? resourceContext.getStartParams() : null)
                    .setDeveloperVersion(developerVersion)
                    .setTemplateId(templateId)
                    .setStage("packageLoadFinish")
                    .setStatus(1.0)
                    .create();
            //App Monitor
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);

            // This reads the App's sub monitor data. TriverAppxCheckInterceptor instead uses the
            // main monitor data found through the scene params.
            if(app != null){
                //Launch Monitor
                LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if(launchMonitorData != null){
                    launchMonitorData.addPoint("packageLoadFinish");
                }
            }
        } catch(Exception e){
            // Only the exception message is logged, not the stack trace.
            RVLogger.w(LOG_TAG,e.getMessage());
        }
    }

    /**
     * 解析包之前的回调
     * @param context
     */
    @Override
    protected void beforeParsePackage(ParseContext context) {
        super.beforeParsePackage(context);
        // As with plugins, this replaces the superclass value. Verification is on only when the
        // registered RVResourceManager is a BasicResourceManager or a subclass of it.
        context.needVerify = RVProxy.get(RVResourceManager.class) instanceof BasicResourceManager;
        try{
            AppModel appModel = getAppModel();
            String version = null;
            String developerVersion = null;
            String templateId = null;
            if(appModel != null){
                version = appModel.getAppVersion();
                developerVersion = appModel.getAppInfoModel().getDeveloperVersion();
                if(appModel.getAppInfoModel().getTemplateConfig() != null){
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }
            // The start pointer carries the same fields as the success pointer, so the two stages
            // can be paired by app id and version.
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setAppId(appId())
                    .setVersion(version)
                    .setDeveloperVersion(developerVersion)
                    .setTemplateId(templateId)
                    .setStartParams(resourceContext != null ? resourceContext.getStartParams() : null)
                    .setStage("packageLoadStart")
                    .setStatus(1.0)
                    .create();
            //App Monitor
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);

            // This adds the start point to the same sub monitor data that the success hook later
            // adds "packageLoadFinish" to.
            if(app != null){
                //Launch Monitor
                LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
                if(launchMonitorData != null){
                    launchMonitorData.addPoint("packageLoadStart");
                }
            }
        } catch(Exception e){
            RVLogger.w(LOG_TAG,e.getMessage());
        }
    }

    /**
     * 包校验错误的回调
     * @param e
     */
    @Override
    protected void onVerifyError(ParseFailedException e) {
        super.onVerifyError(e);
        try {
            AppModel appModel = getAppModel();
            String version = null;
            String developerVersion = null;
            String templateId = null;
            if(appModel != null){
                version = appModel.getAppVersion();
                developerVersion = appModel.getAppInfoModel().getDeveloperVersion();
                if(appModel.getAppInfoModel().getTemplateConfig() != null){
                    templateId = appModel.getAppInfoModel().getTemplateConfig().getTemplateId();
                }
            }
            // This is the first of two failure pointers. Its stage is "package" with status 0.0,
            // and it has no start params, error code or message.
            TriverLaunchPointer pointer = TriverLaunchPointer.build()
                    .setAppId(appId())
                    .setVersion(version)
                    .setDeveloperVersion(developerVersion)
                    .setTemplateId(templateId)
                    .setStage("package")
                    .setStatus(0.0)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);

            String errorCode = null;
            String errorMsg = null;
            // A null exception leaves the error code and message null, but the second pointer is
            // still sent.
            if(e != null){
                errorCode = String.valueOf(e.getCode());
                errorMsg = e.getMessage();
            }
            // The second pointer marks "packageLoadFinish" as failed and carries the error
            // details. Unlike the start and success hooks, this path adds no LaunchMonitorData
            // point.
            TriverLaunchPointer triverLaunchPointer = TriverLaunchPointer.build()
                    .setAppId(appId())
                    .setVersion(version)
                    .setDeveloperVersion(developerVersion)
                    .setTemplateId(templateId)
                    .setStartParams(resourceContext != null ? resourceContext.getStartParams() : null)
                    .setStage("packageLoadFinish")
                    .setStatus(0.0)
                    .setErrorCode(errorCode)
                    .setErrorMsg(errorMsg)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(triverLaunchPointer);
        } catch (Exception e1) {
            // If the first commit throws, the second pointer is never sent, and only the message
            // is logged.
            RVLogger.w(LOG_TAG,e1.getMessage());
        }
    }


}

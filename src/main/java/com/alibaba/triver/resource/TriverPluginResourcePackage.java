/*
 * Plugin package that reports the parse and verification stages of a plugin load. Before parsing,
 * it decides whether verification runs and commits a "packageLoadStart" pointer. On parse success
 * it commits "packageLoadFinish" with status 1.0, and on a verify error it commits the same stage
 * with status 0.0 plus the exception's code and message. Each pointer carries the plugin's app id,
 * version and developer version, plus the start params when a ResourceContext exists. The
 * superclass hook always runs first, and reporting exceptions are caught and logged so they do not
 * escape the callback.
 */
package com.alibaba.triver.resource;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.content.PluginResourcePackage;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.ParseFailedException;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

public class TriverPluginResourcePackage extends PluginResourcePackage {

    /**
     * The tag is kept within the 23-character limit that older Android versions place on log tags.
     */
    private static final String LOG_TAG = "TriverPluginResourcePac";

    /**
     * These are the subclass's own references to the constructor arguments. Either may be null,
     * and each hook checks before using them.
     */
    private PluginModel pluginModel;

    private ResourceContext resourceContext;

    public TriverPluginResourcePackage(PluginModel pluginModel, ResourceContext resourceContext) {
        super(pluginModel, resourceContext);
        this.resourceContext = resourceContext;
        this.pluginModel = pluginModel;
    }

    @Override
    protected void beforeParsePackage(ParseContext context) {
        super.beforeParsePackage(context);
        // This is set after super.beforeParsePackage, so it replaces whatever the superclass
        // chose. Verification is on only when the registered RVPluginResourceManager is a
        // BasicPluginResourceManager or a subclass of it, and off for any other manager.
        context.needVerify = RVProxy.get(RVPluginResourceManager.class) instanceof BasicPluginResourceManager;
        try {
            // Without a plugin model, no pointer is committed at any stage.
            if(pluginModel != null){
                TriverLaunchPointer triverLaunchPointer = TriverLaunchPointer.build()
                        .setAppId(pluginModel.getAppId())
                        .setVersion(pluginModel.getVersion())
                        .setDeveloperVersion(pluginModel.getDeveloperVersion())
                        .setStartParams(resourceContext != null ? resourceContext.getStartParams() : null)
                        .setStage("packageLoadStart")
                        .setStatus(1.0)
                        .create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(triverLaunchPointer);
            }
        } catch(Exception e){
            RVLogger.e(LOG_TAG,e);
        }
    }

    @Override
    protected void onParsePackageSuccess(ParseContext context) {
        super.onParsePackageSuccess(context);
        try {
            // Success uses the same fields as the start pointer; only the stage name changes to
            // "packageLoadFinish".
            if(pluginModel != null){
                TriverLaunchPointer triverLaunchPointer = TriverLaunchPointer.build()
                        .setAppId(pluginModel.getAppId())
                        .setVersion(pluginModel.getVersion())
                        .setStartParams(resourceContext != null ? resourceContext.getStartParams() : null)
                        .setDeveloperVersion(pluginModel.getDeveloperVersion())
                        .setStage("packageLoadFinish")
                        .setStatus(1.0)
                        .create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(triverLaunchPointer);
            }
        } catch(Exception e){
            RVLogger.e(LOG_TAG,e);
        }
    }

    @Override
    protected void onVerifyError(ParseFailedException e) {
        super.onVerifyError(e);
        try {
            if(pluginModel != null){
                String errorCode = null;
                String errorMsg = null;
                // A null exception still produces a failure pointer, just with a null error code
                // and message.
                if(e != null){
                    errorCode = String.valueOf(e.getCode());
                    errorMsg = e.getMessage();
                }
                TriverLaunchPointer triverLaunchPointer = TriverLaunchPointer.build()
                        .setAppId(pluginModel.getAppId())
                        .setVersion(pluginModel.getVersion())
                        .setStartParams(resourceContext != null ? resourceContext.getStartParams() : null)
                        .setDeveloperVersion(pluginModel.getDeveloperVersion())
                        .setStage("packageLoadFinish")
                        .setStatus(0.0)
                        .setErrorCode(errorCode)
                        .setErrorMsg(errorMsg)
                        .create();
                RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(triverLaunchPointer);
            }
        } catch(Exception e1){
            // The full throwable is logged under LOG_TAG, and the verify-error handling of the
            // superclass has already run.
            RVLogger.e(LOG_TAG,e1);
        }
    }

}

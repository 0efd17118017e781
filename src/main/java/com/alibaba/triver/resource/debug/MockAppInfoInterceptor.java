/*
 * Step interceptor that, in debug builds, swaps the app info for a mock. The mock is built from a
 * bundled JSON template, and its package URL points at a DebugInfo download URL. init looks up the
 * DebugInfo once from scene params, and after() uses it when the SETUP step ends. Without a
 * DebugInfo, every hook leaves the flow unchanged and returns false.
 */
package com.alibaba.triver.resource.debug;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.utils.CommonUtils;

public class MockAppInfoInterceptor implements StepInterceptor {

    private PrepareContext prepareContext;
    private DebugInfo debugInfo;

    @Override
    public void init(PrepareContext context, PrepareCallback callback) {
        prepareContext = context;
        // Only debug APKs that have scene params look for the "debugInfo" entry; otherwise
        // debugInfo stays null and after() does nothing.
        if(CommonUtils.isApkDebug() && prepareContext.getSceneParams() != null){
            debugInfo = (DebugInfo) prepareContext.getSceneParams().getSerializable("debugInfo");
        }
    }

    @Override
    public boolean before(PrepareStep step, PrepareController controller) {
        return false;
    }

    @Override
    public boolean after(PrepareStep step, PrepareController controller) {
        if(step.getType() == StepType.SETUP && debugInfo != null){
            // build a mock app info from the bundled template, pointing at the debug package
            String s = IOUtils.readAsset(RVProxy.get(RVEnvironmentService.class).getResources(null), "triver.mock.appinfo.json");
            String packageUrl = debugInfo.getDownloadUrl();
            // Every "<id>" placeholder in the template text is replaced with the current app id
            // before parsing. The parsed model's package URL is then overwritten with the debug
            // download URL.
            AppModel appInfo = JSONObject.parseObject(s.replace("<id>", prepareContext.getAppId()), AppModel.class);
            appInfo.getAppInfoModel().setPackageUrl(packageUrl);
            prepareContext.setupAppInfo(appInfo);
            // As with the fixed-id interceptor, the mock is marked as not original and updates run
            // in ASYNC mode.
            prepareContext.setOriginHasAppInfo(false);
            prepareContext.updateMode = UpdateMode.ASYNC;
            // Writes the "deleteFileWhenExit" flag into the same scene params object that init
            // read, for later readers of that bundle.
            prepareContext.getSceneParams().putBoolean("deleteFileWhenExit", true);
        }
        return false;
    }

    @Override
    public boolean onError(PrepareException e, PrepareController controller) {
        return false;
    }

    @Override
    public void onGetAppInfo(AppModel appInfo) {

    }


}

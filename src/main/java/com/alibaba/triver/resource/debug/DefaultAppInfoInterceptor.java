/*
 * Prepare-step interceptor that, for one fixed app id, replaces the app info with a copy bundled
 * as an asset once the SETUP step finishes. init only keeps the context. after() is the one hook
 * that changes anything. Every hook that returns a boolean returns false.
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

public class DefaultAppInfoInterceptor implements StepInterceptor {

    private PrepareContext prepareContext;

    @Override
    public void init(PrepareContext context, PrepareCallback callback) {
        this.prepareContext = context;
    }

    @Override
    public boolean before(PrepareStep step, PrepareController controller) {
        return false;
    }

    @Override
    public boolean after(PrepareStep step, PrepareController controller) {
        // Acts only after SETUP and only for this exact app id; equals is called on getAppId(), so
        // the context must already hold a non-null id.
        if(step.getType() == StepType.SETUP && prepareContext.getAppId().equals("3000000000000103")){
            String s = IOUtils.readAsset(RVProxy.get(RVEnvironmentService.class).getResources(null), "3000000000000103.appinfo.json");
            // The asset text is parsed by fastjson straight into an AppModel, so the asset must
            // hold a JSON object matching that model.
            AppModel appInfo = JSONObject.parseObject(s, AppModel.class);
            prepareContext.setupAppInfo(appInfo);
            // The injected info is flagged as not coming from the original source, and the update
            // mode is switched to ASYNC for the rest of the prepare flow.
            prepareContext.setOriginHasAppInfo(false);
            prepareContext.updateMode = UpdateMode.ASYNC;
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

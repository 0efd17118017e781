// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: runs the launch prepare steps in order around the container's interceptors.
package com.alibaba.ariver.resource.prepare.controller;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.io.ZipUtils;
import com.alibaba.ariver.resource.api.PackageDownloadCallback;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Steps SETUP (local app info), UPDATE (app info request when the update mode or a missing info
 * asks for it), OFFLINE (package download and install when not available and no preset package
 * of the app's version is shipped; a failed download is error "4" with "errorCode|errorMsg", a
 * failed install "5") and START (the callback's
 * prepareFinish). Each interceptor's before() and after() runs around every step; one
 * returning true holds the controller until moveToNext() or moveToError().
 */
public class BasePrepareController implements PrepareController {

    protected PrepareContext context;
    protected PrepareCallback callback;
    protected PrepareStep currentExecutingStep;

    private List<StepInterceptor> interceptors = Collections.emptyList();
    private final List<PrepareStep> steps = Arrays.<PrepareStep>asList(
            new SetupStep(), new UpdateStep(), new OfflineStep(), new StartStep());
    private int stepIndex = -1;
    /** The current step was held in before() and has not run yet. */
    private boolean heldBefore;
    private volatile boolean finished;

    public void bindContext(PrepareContext context, PrepareCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setInterceptors(List<StepInterceptor> interceptors) {
        this.interceptors = interceptors != null ? new ArrayList<>(interceptors) : Collections.<StepInterceptor>emptyList();
    }

    public List<StepInterceptor> getInterceptors() {
        return interceptors;
    }

    @Override
    public PrepareContext getContext() {
        return context;
    }

    @Override
    public void start() {
        for (StepInterceptor interceptor : interceptors) {
            interceptor.init(context, callback);
        }
        runStep(0);
    }

    @Override
    public void moveToNext() {
        if (finished) {
            return;
        }
        if (heldBefore) {
            heldBefore = false;
            executeCurrent();
        } else {
            runStep(stepIndex + 1);
        }
    }

    @Override
    public void moveToError(PrepareException error) {
        if (finished) {
            return;
        }
        finished = true;
        for (StepInterceptor interceptor : interceptors) {
            if (interceptor.onError(error, this)) {
                break;
            }
        }
    }

    /** The type of the step running (or the one that failed), null before the first. */
    public StepType getCurrentStepType() {
        return currentExecutingStep != null ? currentExecutingStep.getType() : null;
    }

    /** Called when the app info is known (from SETUP or UPDATE). */
    public void onGetAppInfo(AppModel appModel) {
        for (StepInterceptor interceptor : interceptors) {
            interceptor.onGetAppInfo(appModel);
        }
    }

    private void runStep(int index) {
        if (finished || index >= steps.size()) {
            return;
        }
        stepIndex = index;
        currentExecutingStep = steps.get(index);
        for (StepInterceptor interceptor : interceptors) {
            if (interceptor.before(currentExecutingStep, this)) {
                heldBefore = true;
                return;
            }
        }
        executeCurrent();
    }

    private void executeCurrent() {
        final PrepareStep step = currentExecutingStep;
        final int index = stepIndex;
        try {
            step.execute(this, context, callback, new Runnable() {
                @Override
                public void run() {
                    afterStep(step, index);
                }
            });
        } catch (PrepareException e) {
            moveToError(e);
        }
    }

    private void afterStep(PrepareStep step, int index) {
        if (finished || index != stepIndex) {
            return;
        }
        for (StepInterceptor interceptor : interceptors) {
            if (interceptor.after(step, this)) {
                return;
            }
        }
        if (step.getType() == StepType.START) {
            finished = true;
            return;
        }
        runStep(index + 1);
    }

    private static final class SetupStep implements PrepareStep {
        @Override
        public StepType getType() {
            return StepType.SETUP;
        }

        @Override
        public void execute(PrepareController controller, PrepareContext context, PrepareCallback callback, Runnable done) {
            AppInfoQuery query = context.getAppInfoQuery();
            AppModel local = query != null ? RVProxy.get(RVAppInfoManager.class).getAppModel(query) : null;
            if (local != null) {
                context.setupAppInfo(local);
                context.setOriginHasAppInfo(true);
                ((BasePrepareController) controller).onGetAppInfo(local);
            }
            if (context.updateMode == null) {
                context.updateMode = local == null ? UpdateMode.SYNC_FORCE : UpdateMode.ASYNC;
            }
            done.run();
        }
    }

    private static final class UpdateStep implements PrepareStep {
        @Override
        public StepType getType() {
            return StepType.UPDATE;
        }

        @Override
        public void execute(final PrepareController controller, final PrepareContext context, PrepareCallback callback, final Runnable done)
                throws PrepareException {
            boolean needRequest = context.getAppModel() == null || context.updateMode == UpdateMode.SYNC_FORCE;
            if (!needRequest) {
                done.run();
                return;
            }
            IAppUpdater updater = AppUpdaterFactory.createUpdater(context.getAppId(), context.getStartParams());
            if (updater == null) {
                if (context.getAppModel() != null) {
                    done.run();
                    return;
                }
                throw new PrepareException("1", "no app updater for " + context.getAppId());
            }
            AppInfoQuery query = context.getAppInfoQuery();
            UpdateAppParam param = new UpdateAppParam(context.getAppId(), query != null ? query.getVersion() : "*");
            param.setForce(true);
            param.setUpdateMode(context.updateMode);
            param.setQueryScene(query != null ? query.getScene() : null);
            param.setExtras(context.getStartParams());
            updater.updateApp(param, new UpdateAppCallback() {
                @Override
                public void onSuccess(List<AppModel> appModels) {
                    AppModel found = null;
                    if (appModels != null) {
                        for (AppModel model : appModels) {
                            if (model != null && TextUtils.equals(context.getAppId(), model.getAppId())) {
                                found = model;
                                break;
                            }
                        }
                    }
                    if (found == null) {
                        if (context.getAppModel() != null) {
                            done.run();
                        } else {
                            controller.moveToError(new PrepareException("2", "no app info for " + context.getAppId()));
                        }
                        return;
                    }
                    context.setupAppInfo(found);
                    ((BasePrepareController) controller).onGetAppInfo(found);
                    done.run();
                }

                @Override
                public void onError(UpdateAppException exception) {
                    String code = exception != null ? exception.getCode() : "2";
                    String message = exception != null ? exception.getMessage() : "app info update failed";
                    controller.moveToError(new PrepareException(code, message, exception));
                }
            });
        }
    }

    private static final class OfflineStep implements PrepareStep {
        @Override
        public StepType getType() {
            return StepType.OFFLINE;
        }

        @Override
        public void execute(final PrepareController controller, final PrepareContext context, PrepareCallback callback, final Runnable done) {
            final AppModel appModel = context.getAppModel();
            final RVResourceManager resourceManager = RVProxy.get(RVResourceManager.class);
            if (appModel == null || resourceManager.isAvailable(appModel) || installPreset(appModel, resourceManager)) {
                done.run();
                return;
            }
            final PackageInstallCallback installCallback = new PackageInstallCallback() {
                @Override
                public void onResult(boolean success, String message) {
                    if (success) {
                        done.run();
                    } else {
                        controller.moveToError(new PrepareException("5", "install failed: " + message));
                    }
                }
            };
            resourceManager.downloadApp(appModel, true, new PackageDownloadCallback() {
                @Override
                public void onFinish(String installPath) {
                    resourceManager.installApp(appModel, installCallback);
                }

                @Override
                public void onFailed(String url, int errorCode, String errorMsg) {
                    controller.moveToError(new PrepareException("4", errorCode + "|" + errorMsg));
                }
            });
        }
    }

    /** The preset proxy's package of this app at its version, unzipped to its install path as a download is. */
    private static boolean installPreset(AppModel appModel, RVResourceManager resourceManager) {
        Map<String, RVResourcePresetProxy.PresetPackage> presets = RVProxy.get(RVResourcePresetProxy.class).getPresetPackage();
        RVResourcePresetProxy.PresetPackage preset = presets != null ? presets.get(appModel.getAppId()) : null;
        return preset != null && TextUtils.equals(preset.getVersion(), appModel.getAppVersion())
                && ZipUtils.unZip(preset.getInputStream(), resourceManager.getInstallPath(appModel));
    }

    private static final class StartStep implements PrepareStep {
        @Override
        public StepType getType() {
            return StepType.START;
        }

        @Override
        public void execute(PrepareController controller, PrepareContext context, PrepareCallback callback, Runnable done) {
            if (callback != null) {
                callback.prepareFinish(new PrepareCallbackParam(context.getAppId(), context.getAppModel(),
                        context.getStartParams(), context.getSceneParams(), context.getEntryInfo()));
            }
            done.run();
        }
    }
}

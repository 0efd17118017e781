// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: builds and drives the app node inside the container's activity (or fragment).
package com.alibaba.ariver.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.app.api.point.app.AppRestartPoint;
import com.alibaba.ariver.app.api.point.app.AppResumePoint;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.app.api.point.page.PagePausePoint;
import com.alibaba.ariver.app.api.point.page.PageResumePoint;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.app.ipc.ClientMsgReceiver;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.integration.proxy.RVClientStarter;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.extension.PackageQueryPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareData;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.ariver.resource.prepare.controller.BasePrepareController;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;

import java.util.HashMap;
import java.util.Map;

/**
 * setupParams reads the start bundle ("ariverStartBundle", a StartClientBundle) from the intent;
 * onCreate builds the AppNode from it (start token, app id, start and scene params), binds the
 * context the host makes in createAppContext (the kernel's record of the start token is bound to the
 * activity), shows the splash with the scene's "entryInfo", fires AppStartPoint and runs the launch
 * prepare (see startPrepare). Exiting the app finishes the activity. Resume and pause fire the app and
 * active page points; doCommonDestroy destroys the app once.
 */
public abstract class ActivityHelper {
    private static final String TAG = "AriverApp:ActivityHelper";

    protected final FragmentActivity mActivity;
    private StartClientBundle mStartClientBundle;
    private String mAppId;
    private long mStartToken;
    private Bundle mStartParams;
    private Bundle mSceneParams;
    private AppNode mApp;
    private boolean mDestroyed;

    public ActivityHelper(FragmentActivity activity) {
        mActivity = activity;
    }

    protected abstract AppContext createAppContext(App app, FragmentActivity activity);

    public void setupParams(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            RVLogger.e(TAG, "setupParams without extras");
            return;
        }
        extras.setClassLoader(StartClientBundle.class.getClassLoader());
        StartClientBundle bundle = readStartBundle(extras);
        mStartClientBundle = bundle;
        mStartParams = bundle != null && bundle.startParams != null ? bundle.startParams : new Bundle();
        mSceneParams = bundle != null && bundle.sceneParams != null ? bundle.sceneParams : new Bundle();
        mAppId = bundle != null && bundle.appId != null ? bundle.appId : mStartParams.getString("_ariver_appid");
        if (mAppId == null) {
            mAppId = intent.getStringExtra("record_id");
        }
        mStartToken = bundle != null && bundle.startToken != 0 ? bundle.startToken : intent.getLongExtra("record_token", 0);
    }

    private static StartClientBundle readStartBundle(Bundle extras) {
        try {
            Parcelable parcelable = extras.getParcelable("ariverStartBundle");
            return parcelable instanceof StartClientBundle ? (StartClientBundle) parcelable : null;
        } catch (Throwable t) {
            RVLogger.e(TAG, "cannot read the start bundle", t);
            return null;
        }
    }

    public StartClientBundle getStartClientBundle() {
        return mStartClientBundle;
    }

    public void onCreate() {
        if (mApp != null) {
            return;
        }
        if (mStartParams == null) {
            mStartParams = new Bundle();
            mSceneParams = new Bundle();
        }
        final AppNode app = new AppNode(mAppId, mStartToken, mStartParams, mSceneParams);
        mApp = app;
        app.setExitHandler(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mActivity != null && !mActivity.isFinishing()) {
                    mActivity.finish();
                }
            }
        });
        RVAppRecord record = RVMain.getAppRecord(mStartToken);
        if (record != null) {
            record.bindActivity(mActivity);
        }
        ClientMsgReceiver.getInstance().registerAppHandler(mStartToken, app);
        AppContext appContext = createAppContext(app, mActivity);
        app.bindContext(appContext);
        SplashView splashView = appContext != null ? appContext.getSplashView() : null;
        if (splashView != null) {
            Parcelable entryInfo = mSceneParams.getParcelable("entryInfo");
            splashView.showLoading(entryInfo instanceof EntryInfo ? (EntryInfo) entryInfo : null);
        }
        ExtensionPoint.as(AppStartPoint.class).node(app).create().onAppStart(app);
        startPrepare(app, splashView);
    }

    /**
     * Runs the prepare controller of the registered client starter (scene param "startToken" set
     * to the start token). Its end comes back on the main thread: on finish the app takes the app
     * info, its ResourceContext sets up the main package PackageQueryPoint gives, and the entry
     * page (the app's vhost + "/index.html", with "#" + the start param "page" when given) is
     * pushed; on failure the splash view shows the error, with the failed step's name as
     * "prepareExceptionStage" and the update error's extras as params.
     */
    private void startPrepare(final AppNode app, final SplashView splashView) {
        if (!mSceneParams.containsKey("startToken")) {
            mSceneParams.putLong("startToken", mStartToken);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        PrepareContext context = new PrepareContext(mActivity, mAppId, mStartParams, mSceneParams);
        final PrepareController[] controller = new PrepareController[1];
        controller[0] = RVProxy.get(RVClientStarter.class).createPrepareController(context, new PrepareCallback() {
            @Override
            public void prepareFinish(final PrepareCallbackParam param) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // the loading shows the app info's name and logo, as the prepare's entry info
                        if (splashView != null && param.getEntryInfo() != null) {
                            splashView.update(param.getEntryInfo());
                        }
                        startApp(app, param.getAppModel());
                    }
                });
            }

            @Override
            public void prepareFail(PrepareData prepareData, final PrepareException error) {
                final Map<String, String> params = new HashMap<>();
                if (error.getCause() instanceof UpdateAppException && ((UpdateAppException) error.getCause()).getExtras() != null) {
                    params.putAll(((UpdateAppException) error.getCause()).getExtras());
                }
                StepType stage = controller[0] instanceof BasePrepareController ? ((BasePrepareController) controller[0]).getCurrentStepType() : null;
                params.put("prepareExceptionStage", stage != null ? stage.name() : null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (splashView != null && !app.isDestroyed()) {
                            splashView.showError(error.getCode(), error.getMessage(), params);
                        }
                    }
                });
            }
        });
        if (controller[0] != null) {
            controller[0].start();
        }
    }

    /**
     * Puts the app model on the app, sets up its ResourceContext with the main package
     * PackageQueryPoint gives, and pushes the entry page (also the embedded start's, EmbedViewHelper).
     */
    public static void startApp(AppNode app, AppModel appModel) {
        if (app.isDestroyed() || appModel == null) {
            return;
        }
        app.setData(AppModel.class, appModel);
        ResourceContext resourceContext = new ResourceContext();
        resourceContext.setApp(app);
        ResourcePackage mainPackage = ExtensionPoint.as(PackageQueryPoint.class).node(app).create().getMainPackage(resourceContext);
        if (mainPackage != null) {
            resourceContext.setMainPackage(mainPackage);
            mainPackage.setup(false);
        }
        ResourceContextManager.getInstance().put(app.getAppId(), resourceContext);
        String page = app.getStartParams().getString("page");
        String vhost = appModel.getAppInfoModel() != null ? appModel.getAppInfoModel().getVhost() : null;
        try {
            app.pushPage(vhost + "/index.html" + (page != null && !page.isEmpty() ? "#" + page : ""), app.getStartParams(), app.getSceneParams());
        } catch (Throwable t) {
            // the page is pushed before its views are made; a view the host can't make is logged
            RVLogger.e(TAG, "entry page views failed", t);
        }
    }

    public App getApp() {
        return mApp;
    }

    /** Back goes to the splash while it loads, then to the app; other keys are left to the host. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || mApp == null) {
            return false;
        }
        AppContext appContext = mApp.getAppContext();
        SplashView splashView = appContext != null ? appContext.getSplashView() : null;
        if (splashView != null && splashView.getStatus() == SplashView.Status.LOADING && splashView.backPressed()) {
            return true;
        }
        return mApp.backPressed();
    }

    /** A start of the running app: AppRestartPoint gets the new params. */
    public void onNewIntent(Intent intent) {
        if (mApp == null || intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        extras.setClassLoader(StartClientBundle.class.getClassLoader());
        StartClientBundle bundle = readStartBundle(extras);
        Bundle startParams = bundle != null ? bundle.startParams : null;
        Bundle sceneParams = bundle != null ? bundle.sceneParams : null;
        ExtensionPoint.as(AppRestartPoint.class).node(mApp).create().onAppRestart(mApp, startParams, sceneParams);
    }

    public void onResume() {
        if (mApp == null || mApp.isDestroyed()) {
            return;
        }
        ExtensionPoint.as(AppResumePoint.class).node(mApp).create().onAppResume(mApp);
        Page page = mApp.getActivePage();
        if (page != null) {
            ExtensionPoint.as(PageResumePoint.class).node(page).create().onPageResume(page);
        }
    }

    public void onPause() {
        if (mApp == null || mApp.isDestroyed()) {
            return;
        }
        Page page = mApp.getActivePage();
        if (page != null) {
            ExtensionPoint.as(PagePausePoint.class).node(page).create().onPagePause(page);
        }
        ExtensionPoint.as(AppPausePoint.class).node(mApp).create().onAppPause(mApp);
    }

    public void onStop() {
    }

    public void onUserLeaveHint() {
    }

    public void onUserInteraction() {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Destroys the app once; later calls do nothing. */
    public void doCommonDestroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        if (mApp != null) {
            ClientMsgReceiver.getInstance().unRegisterAppHandler(mApp.getStartToken());
            mApp.destroy();
        }
    }
}

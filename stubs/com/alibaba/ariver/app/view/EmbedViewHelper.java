// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: runs an app inside a host's own view instead of a container activity.
package com.alibaba.ariver.app.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.activity.ActivityHelper;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.app.api.point.app.AppResumePoint;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareData;
import com.alibaba.ariver.resource.api.prepare.PrepareException;

/**
 * renderView runs the launch prepare of the controller the subclass makes; its end comes back on
 * the main thread. When it finishes, startApp builds the AppNode, binds the context of
 * createAppContext, fires AppStartPoint and, as the container activity does, sets up the app's
 * main package and pushes the entry page (the app's vhost + "/index.html", with "#" + the start
 * param "page" when given). A failed prepare goes to onPrepareFail.
 */
public abstract class EmbedViewHelper {
    private static final String TAG = "AriverApp:EmbedViewHelper";

    protected final FragmentActivity mActivity;
    private AppNode mApp;
    private long mStartToken = System.currentTimeMillis();

    public EmbedViewHelper(FragmentActivity activity) {
        mActivity = activity;
    }

    protected abstract PrepareController createPrepareController(PrepareContext prepareContext, PrepareCallback callback);

    /** The context of the app in the host's view; none by default. */
    protected AppContext createAppContext(App app, FragmentActivity activity) {
        return null;
    }

    protected void onPrepareFail(PrepareData prepareData, PrepareException error) {
        RVLogger.e(TAG, "prepare failed: " + (error != null ? error.getMessage() : null));
    }

    public void renderView(String appId, Bundle startParams, Bundle sceneParams) {
        PrepareContext prepareContext = new PrepareContext(mActivity, appId, startParams, sceneParams);
        final Handler main = new Handler(Looper.getMainLooper());
        PrepareController controller = createPrepareController(prepareContext, new PrepareCallback() {
            @Override
            public void prepareFinish(final PrepareCallbackParam param) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        startApp(param);
                    }
                });
            }

            @Override
            public void prepareFail(final PrepareData prepareData, final PrepareException error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepareFail(prepareData, error);
                    }
                });
            }
        });
        if (controller != null) {
            controller.start();
        }
    }

    public void startApp(PrepareCallbackParam param) {
        if (param == null || mApp != null) {
            return;
        }
        AppNode app = new AppNode(param.getAppId(), mStartToken, param.getStartParams(), param.getSceneParams());
        mApp = app;
        if (param.getAppModel() != null) {
            app.setData(AppModel.class, param.getAppModel());
        }
        app.bindContext(createAppContext(app, mActivity));
        ExtensionPoint.as(AppStartPoint.class).node(app).create().onAppStart(app);
        if (param.getAppModel() != null) {
            ActivityHelper.startApp(app, param.getAppModel());
        }
    }

    public App getApp() {
        return mApp;
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public void onResume() {
        if (mApp != null && !mApp.isDestroyed()) {
            ExtensionPoint.as(AppResumePoint.class).node(mApp).create().onAppResume(mApp);
        }
    }

    public void onPause() {
        if (mApp != null && !mApp.isDestroyed()) {
            ExtensionPoint.as(AppPausePoint.class).node(mApp).create().onAppPause(mApp);
        }
    }

    public void onDestroy() {
        if (mApp != null) {
            mApp.destroy();
        }
    }
}

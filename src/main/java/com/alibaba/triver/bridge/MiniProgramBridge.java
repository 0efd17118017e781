/*
 * Provides the JavaScript bridge APIs a mini program calls to leave its current screen: jumping to
 * another mini program or brand zone, going back to the app that launched it, opening outside
 * URLs, exiting, returning home, uploading feedback logs, reporting its run scene, and preloading
 * a brand zone. Most API methods first check their bound App, Page or ApiContext and answer
 * FORBIDDEN_ERROR when a required one is missing. The one piece of shared state is
 * targetAppStatusReceiver: openBrandZone sets it, and the receiver clears it after forwarding a
 * matching status broadcast to the page's render. Going back uses the RestartAppPoint extension
 * point, which RestartAppExtension implements by looking up the launching app's record through a
 * refer token.
 */
package com.alibaba.triver.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.R;
import com.alibaba.triver.Triver;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageLaunchContext;
import com.alibaba.triver.container.AppInstanceRegistry;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.point.PushPagePoint;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.kit.api.proxy.ILogProxy;
import com.alibaba.triver.kit.api.proxy.IRouterProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.utils.BrandZoneLauncher;

import java.lang.ref.WeakReference;

public class MiniProgramBridge implements BridgeExtension {

    /**
     * Non-null only between an openBrandZone call with needTargetAppStatus set and the first
     * broadcast whose appId matches the target; the receiver then unregisters the instance held
     * here and sets this field back to null.
     */
    private TargetAppStatusReceiver targetAppStatusReceiver;

    /**
     * Builds the target URI and launch bundle, then lets PushPagePoint try the jump first. Only
     * when that point declines does it copy analytics and triver params from this app's start
     * params, stamp the jump time and call Triver.openApp. A null URI skips both paths and yields
     * FORBIDDEN_ERROR.
     */
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse navigateToMiniProgram(@BindingRequest JSONObject request, @BindingParam("appId") String targetAppId, @BindingParam("path") String path, @BindingParam("query") String query, @BindingParam("transition") String transition, @BindingParam("superSplash") String superSplash, @BindingParam("extQuery") String extQuery, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app, @BindingApiContext ApiContext apiContext) {
        if (apiContext == null || app == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        boolean success = false;
        Uri uri = BrandZoneLauncher.buildBrandZoneUri(apiContext.getActivity(), apiContext.getAppId(), app.getStartParams(), app.getSceneParams(), request, targetAppId, query);
        Bundle bundle = BrandZoneLauncher.buildOpenParams(request, apiContext.getAppId(), app.getStartToken(), path, transition, superSplash, null);
        if (uri != null) {
            // let the push page point handle the jump first, fall back to opening the app
            JSONObject param = new JSONObject();
            param.put("page", path);
            // The push point gets the target URI with the page path added as the "page" query
            // value through appUrlQuery; returning true means it has already handled the jump.
            boolean navMiniProductSuccess = ExtensionPoint.as(PushPagePoint.class).create().navigateToMiniProgram(page, CommonUtils.appUrlQuery(uri, param).toString());
            if (!navMiniProductSuccess) {
                if (app.getStartParams() != null) {
                    // Only copied when this app has start params, so the opened app inherits the
                    // caller's enableAnalytics flag and its triverOverParams bundle.
                    bundle.putBoolean("enableAnalytics", app.getStartParams().getBoolean("enableAnalytics"));
                    // put triver Params to Bundle
                    bundle.putBundle("triverOverParams", app.getStartParams().getBundle("triverOverParams"));
                }
                // elapsedRealtime counts from boot and does not change with wall-clock changes, so
                // the stamp works as a start point for measuring elapsed time.
                bundle.putLong("jumpAppStartTimeStamp", SystemClock.elapsedRealtime());
                success = Triver.openApp(apiContext.getAppContext(), uri, bundle);
            } else {
                // The push point already navigated, so Triver.openApp is not called and the result
                // counts as success.
                success = true;
            }
        }
        if (success) {
            return BridgeResponse.SUCCESS;
        } else {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
    }

    /**
     * Turns the optional "param" object into a Bundle, reads the referToken saved in this app's
     * start params, and asks RestartAppPoint to restart the app with that token. If the key is
     * missing, Bundle.getLong returns 0.
     */
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse navigateBackMiniProgram(@BindingRequest JSONObject param, @BindingNode(App.class) App app, @BindingApiContext ApiContext apiContext) {
        if (app == null || apiContext == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        Bundle bundle;
        // A missing, empty or param-less request falls back to an empty Bundle, so restartApp
        // never receives null.
        if (param != null && !param.isEmpty() && param.get("param") != null) {
            bundle = JSONUtils.toBundle(param.getJSONObject("param"));
        } else {
            bundle = new Bundle();
        }
        long referToken = app.getStartParams().getLong("referToken");
        boolean ret = ExtensionPoint.as(RestartAppPoint.class).node(app).create().restartApp(referToken, bundle);
        // The current app exits whether or not the restart worked, so the caller is closed even
        // when the response is FORBIDDEN_ERROR.
        app.exit();
        if (ret) {
            return BridgeResponse.SUCCESS;
        } else {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
    }

    /**
     * Adds the page's spm_ori value to the URL, then tries the shared-element scale transition.
     * Otherwise it opens the URL through the router, using an optional custom animation. When no
     * IRouterProxy is registered, nothing opens but SUCCESS is still returned.
     */
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse navigateToOutside(@BindingParam("url") String rawUrl, @BindingParam("params") JSONObject params, @BindingNode(Page.class) Page page, @BindingApiContext ApiContext apiContext) {
        if (TextUtils.isEmpty(rawUrl) || apiContext == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        Uri uri = Uri.parse(rawUrl);
        Uri.Builder builder = uri.buildUpon();
        if (page != null) {
            Bundle bundle = page.getStartParams();
            if (bundle != null) {
                // Example: a URL whose query is a=1 and a page whose spm_ori is abc becomes
                // a=1&spm_ori=abc; a missing key still appends spm_ori with an empty value.
                builder.appendQueryParameter("spm_ori", bundle.getString("spm_ori", ""));
            }
        }
        String url = builder.build().toString();
        IRouterProxy routerProxy = RVProxy.get(IRouterProxy.class);
        if (routerProxy != null) {
            Bundle options = params != null ? JSONUtils.toBundle(params) : null;
            // When this returns true, the URL opens later from the image-load callback, so SUCCESS
            // is answered before navigation actually happens.
            if (tryOpenWithScaleTransition(url, apiContext, page, routerProxy, params)) {
                return BridgeResponse.SUCCESS;
            }
            Bundle bundle = null;
            // The custom animation is used only when the remote switch allows it and the caller
            // passed animation:false. It uses the same animation resource for both enter and exit.
            if (TROrangeController.enableCloseNavAnim() && isAnimationDisabled(options)) {
                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(apiContext.getActivity(), R.anim.triver_anim_temp, R.anim.triver_anim_temp);
                bundle = activityOptions.toBundle();
            }
            routerProxy.openURL(apiContext.getActivity(), new PageLaunchContext(page, new AppNavigator(page.getApp())), url, options, bundle);
        }
        return BridgeResponse.SUCCESS;
    }

    /**
     * Returns true only when the "animation" key is present and holds false. For example,
     * {animation:false} gives true, while {animation:true} or no key gives false.
     * Bundle.getBoolean returns the default true on a type mismatch, which also gives false.
     */
    private boolean isAnimationDisabled(Bundle options) {
        try {
            if (options != null && options.containsKey("animation")) {
                return !options.getBoolean("animation", true);
            }
        } catch (Exception e) {
            RVLogger.e("navigateToOutside", e.getMessage());
        }
        return false;
    }

    // Opens the url with a shared-element scale transition when "scaleParams" and an image are given.
    private boolean tryOpenWithScaleTransition(String url, final ApiContext apiContext, final Page page, final IRouterProxy routerProxy, JSONObject params) {
        boolean useSceneTransition = false;

        // A remote switch gates the whole feature; when it is off, the plain open path is used.
        if (!TROrangeController.enableMiniDetailTransition()) {
            return false;
        }

        // Window shared-element transitions need API 21 (Lollipop), so older devices always fall
        // back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // Every failure in this block ends in the catch and returns false: null params, missing
        // scaleParams, or a missing coordinate that unboxes from a null Integer.
        try {
            Uri uri = Uri.parse(url);
            JSONObject scaleMap = (JSONObject) params.get("scaleParams");
            int x = scaleMap.getInteger("x");
            int y = scaleMap.getInteger("y");
            int width = scaleMap.getInteger("width");
            int height = scaleMap.getInteger("height");
            // A zero width or height would give an invisible shared element, so the plain open
            // path is used.
            if (width == 0 || height == 0) {
                return false;
            }

            String image = uri.getQueryParameter("image");
            String transition = uri.getQueryParameter("transition");
            // Continues only when the URL carries a non-empty image and transition equals "scale".
            // For example, image set with transition=scale proceeds, while transition=fade or no
            // image returns false.
            if (!(TextUtils.isEmpty(image) || !TextUtils.equals("scale", transition))) {
                LayoutInflater inflater = LayoutInflater.from(apiContext.getActivity());
                ViewGroup decorView = (ViewGroup) page.getPageContext().getPageContainer().getView();
                // With attachToRoot true, the layout is added into the page container view. The
                // returned view is hidden once the shared-element transition ends or is cancelled.
                final View view = inflater.inflate(R.layout.triver_minidetail_layout, decorView, true);

                LinearLayout imgBg = (LinearLayout) apiContext.getActivity().findViewById(R.id.share_element_img_bg);
                // Width and height are treated as dp and converted to pixels; x and y are applied
                // to the view as given.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(com.alibaba.triver.utils.CommonUtils.dp2px(width), com.alibaba.triver.utils.CommonUtils.dp2px(height));
                imgBg.setLayoutParams(lp);
                imgBg.setX(x);
                imgBg.setY(y);

                // The same name is passed to makeSceneTransitionAnimation below, and that pairing
                // marks imgBg as the shared element.
                ViewCompat.setTransitionName(imgBg, "similar_activity_transition");

                // These two values replace the caller's options for this open path, so the target
                // page receives only the transition and the image URL.
                final Bundle finalParams = new Bundle();
                finalParams.putString("transition", transition);
                finalParams.putString("imageUrl", image);

                Window window = apiContext.getActivity().getWindow();
                // The listener removes itself on end or cancel, so the hide runs once per
                // transition instead of building up across calls.
                window.getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        view.setVisibility(View.GONE);
                        transition.removeListener(this);
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                        view.setVisibility(View.GONE);
                        transition.removeListener(this);
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {
                    }

                    @Override
                    public void onTransitionResume(Transition transition) {
                    }
                });

                ImageView imageView = (ImageView) apiContext.getActivity().findViewById(R.id.share_element_img);
                // Navigation waits for the image to load, so the shared element already shows the
                // picture when the scene transition starts.
                RVProxy.get(IImageProxy.class).loadImage(image, null, new IImageProxy.ImageListener() {
                    @Override
                    public void onImageFinish(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(apiContext.getActivity(), imgBg, "similar_activity_transition");
                        routerProxy.openURL(apiContext.getActivity(), new PageLaunchContext(page, new AppNavigator(page.getApp())), url, finalParams, compat.toBundle());
                    }
                });

                // True means the open is now pending on the image callback.
                useSceneTransition = true;
            } else {
                useSceneTransition = false;
            }
        } catch (Exception e) {
            useSceneTransition = false;
        }

        return useSceneTransition;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse exitApp(@BindingNode(App.class) App app) {
        if (app == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        app.exit();
        return BridgeResponse.SUCCESS;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse exitTinyApp(@BindingNode(App.class) App app) {
        if (app == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        app.exit();
        return BridgeResponse.SUCCESS;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse navigateToHomePage(@BindingNode(App.class) App app) {
        if (app == null || app.getAppContext() == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        new AppNavigator(app).popToHome();
        return BridgeResponse.SUCCESS;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.NETWORK)
    public BridgeResponse uploadLog(@BindingParam(value = "title") String title, @BindingParam(value = "content") String content, @BindingParam(value = "feedbackId") String feedbackId, @BindingApiContext ApiContext apiContext) {
        if (RVProxy.get(ILogProxy.class) != null) {
            RVProxy.get(ILogProxy.class).uploadFeedBackLog(apiContext.getAppContext(), title, content, feedbackId);
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.NOT_FOUND;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(value = ExecutorType.NORMAL)
    public BridgeResponse getRunScene(@BindingNode(App.class) App app) {
        if (app == null || app.getAppContext() == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        AppInfoScene appInfoScene = AppInfoScene.extractScene(app.getStartParams());
        String envVersion = null;
        if (appInfoScene.ordinal() == AppInfoScene.DEBUG.ordinal()) {
            envVersion = "develop";
        }
        if (appInfoScene.ordinal() == AppInfoScene.ONLINE.ordinal()) {
            envVersion = "release";
        }
        if (appInfoScene.ordinal() == AppInfoScene.TRIAL.ordinal()) {
            envVersion = "trial";
        }
        if (envVersion != null) {
            JSONObject result = new JSONObject();
            result.put("envVersion", envVersion);
            return new BridgeResponse(result);
        } else {
            return BridgeResponse.UNKNOWN_ERROR;
        }
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse openBrandZone(@BindingRequest JSONObject request, @BindingParam(value = "appId") String targetAppId, @BindingParam(value = "path") String path, @BindingParam(value = "query") String query, @BindingParam(value = "loadingParams") JSONObject loadingParams, @BindingParam(value = "superSplash") String superSplash, @BindingParam(value = "hideAppLoading") boolean hideAppLoading, @BindingParam(value = "needTargetAppStatus") boolean needTargetAppStatus, @BindingParam(value = "transition") String transition, @BindingParam(value = "extQuery") String extQuery, @BindingNode(Page.class) Page page, @BindingNode(App.class) App app, @BindingApiContext ApiContext apiContext) {
        if (apiContext == null || app == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("hideAppLoading", false);
        bundle.putBoolean("needTargetAppStatus", needTargetAppStatus);
        if (needTargetAppStatus) {
            targetAppStatusReceiver = new TargetAppStatusReceiver(targetAppId, page);
            // The receiver is registered on the current activity and listens for the
            // NOTIFY_TARGET_APP_STATUS action until a broadcast for targetAppId arrives.
            apiContext.getActivity().registerReceiver(targetAppStatusReceiver, new IntentFilter("com.action.NOTIFY_TARGET_APP_STATUS"));
        }

        // A null or empty transition defaults to "drop".
        String transitionValue = TextUtils.isEmpty(transition) ? "drop" : transition;
        boolean success = BrandZoneLauncher.openBrandZone(apiContext.getActivity(), apiContext.getAppId(), app.getStartToken(), app.getStartParams(), app.getSceneParams(), request, targetAppId, path, query, transitionValue, loadingParams, superSplash, extQuery, bundle);
        if (success) {
            return BridgeResponse.SUCCESS;
        } else {
            return BridgeResponse.FORBIDDEN_ERROR;
        }

    }

    /**
     * An inner class so that onReceive can clear the outer field. The page is held weakly so a
     * pending registration does not keep the page alive.
     */
    class TargetAppStatusReceiver extends BroadcastReceiver {
        private String appId;
        private WeakReference<Page> pageRef;

        TargetAppStatusReceiver(String appId, Page page) {
            this.appId = appId;
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String appIdFromIntent = intent.getStringExtra("appId");
            // TextUtils.equals is null-safe. Broadcasts for other app ids are ignored and the
            // receiver stays registered for the next one.
            if (TextUtils.equals(appId, appIdFromIntent)) {
                Page page = pageRef.get();
                // If the page has already been collected there is nowhere to report to, so the
                // broadcast is dropped without unregistering.
                if (page == null) {
                    return;
                }

                String targetAppStatus = intent.getStringExtra("targetAppStatus");
                JSONObject param = new JSONObject();
                param.put("targetAppStatus", targetAppStatus);
                // Delivers the status to the page's render as a targetAppComplete event. The
                // status value is null when the broadcast carries no targetAppStatus extra.
                EngineUtils.sendToRender(page.getRender(), "targetAppComplete", param, null);
                // Unregistering after the first matching broadcast means the status reaches the
                // page only once.
                context.unregisterReceiver(targetAppStatusReceiver);
                targetAppStatusReceiver = null;
            }
        }
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(value = ExecutorType.IDLE)
    public BridgeResponse preloadBrandZone(@BindingParam(value = "loadingParams") JSONObject loadingParams, @BindingApiContext ApiContext apiContext) {

        if (apiContext == null || apiContext.getActivity() == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }

        // Answers FORBIDDEN_ERROR when the switch is on, which is different from INVALID_PARAM for
        // bad input.
        if (com.alibaba.triver.utils.CommonUtils.closePreloadBrandZone()) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }

        if (loadingParams==null || loadingParams.isEmpty()) {
            return BridgeResponse.INVALID_PARAM;
        }

        String loadingImage = loadingParams.getString("loadingImage");
        String loadingLogo = loadingParams.getString("loadingLogo");

        Bundle params = new Bundle();
        params.putString("loadingImage", loadingImage);
        params.putString("loadingLogo", loadingLogo);

        AppInstanceRegistry.getInstance().preLaunchProcess(apiContext.getActivity());

        return BridgeResponse.SUCCESS;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Backs RestartAppPoint. The token must resolve to an app record that still has both an
     * activity class and running task info, and RVEnvironmentService must be registered; otherwise
     * the result is false.
     */
    public static class RestartAppExtension implements RestartAppPoint {

        @Override
        public boolean restartApp(long referToken, Bundle bundle) {
            RVAppRecord rvAppRecord = RVMain.getAppRecord(referToken);
            if (rvAppRecord == null || rvAppRecord.getActivityClz() == null || rvAppRecord.getRunningTaskInfo() == null) {
                return false;
            }
            RVEnvironmentService rvEnv = RVProxy.get(RVEnvironmentService.class);
            if (rvEnv == null) {
                return false;
            }
            WeakReference<Activity> topActivity = rvEnv.getTopActivity();
            // Launches from the top activity while it is still alive. When the weak reference is
            // empty or cleared, the application context is used instead.
            return Triver.restartApp(topActivity != null && topActivity.get() != null ? topActivity.get() : rvEnv.getApplicationContext(), rvAppRecord, bundle, true);
        }

        @Override
        public void onInitialized() {

        }

        @Override
        public void onFinalized() {

        }
    }

    /**
     * navigateBackMiniProgram resolves this point through ExtensionPoint, and RestartAppExtension
     * above is one implementation of it.
     */
    @Remote
    public interface RestartAppPoint extends Extension {
        /**
         * Restart an app by referToken.
         *
         * @param referToken refer token.
         * @param bundle     the bundle param.
         * @return true if operation succeeded, false if failed.
         */
        boolean restartApp(long referToken, Bundle bundle);
    }
}

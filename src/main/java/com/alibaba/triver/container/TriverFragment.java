/*
 * Runs a mini-app inside a Fragment. onCreate starts the runtime and reads the start bundle from
 * the fragment arguments. onCreateView builds an ActivityHelper only when that parse succeeded,
 * and wires a loading controller and this layout's containers into a FragmentAppContext.
 * Lifecycle, key, result and permission callbacks are then passed on to the helpers, each one
 * checked for null first. The nested PageFragmentManager keeps a stack of page fragments: the
 * first goes into the content id it was given, later ones into a sub-page container id taken from
 * the start params.
 */
package com.alibaba.triver.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.ariver.app.activity.ActivityHelper;
import com.alibaba.ariver.app.activity.DefaultFragmentManager;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.activity.AnimUtils;
import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.fragment.RVFragment;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.app.ipc.ClientMsgReceiver;
import com.alibaba.ariver.app.ipc.IpcClientUtils;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.R;
import com.alibaba.triver.app.TriverAppContext;
import com.alibaba.triver.app.TriverLoadingController;
import com.alibaba.triver.impl.InitializerPrinter;
import com.alibaba.triver.ipc.handler.AppBizHandler;
import com.alibaba.triver.kit.api.proxy.IReloadable;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;
import com.alibaba.triver.point.TriverLifecyclePoint;

import java.util.List;

/**
 * Triver原生APP通用壳子页面
 */
public class TriverFragment extends Fragment {
    private static final String TAG = "TriverActivity";

    /**
     * Set only as the last step of onCreate, after the start bundle parsed without error; null
     * marks a failed start, and onCreateView then skips creating the app.
     */
    protected TriverContainerHelper containerHelper;

    /**
     * Non-null only after onCreateView built it, so every forwarding method checks it before use.
     */
    protected ActivityHelper activityHelper;

    /**
     * Both timestamps are SystemClock.elapsedRealtime milliseconds, reported later as the
     * "attachContext" and "fragmentCreated" stages in onCreateView.
     */
    private long attachElapsedRealtime;

    private long onCreateElapsedRealtime;

    /**
     * 是否回显加载过程
     */
    private int mLoadingType;

    /**
     * 当前正在运行的appId
     */
    private String mAppId;

    /**
     * Read from the "ori_url" start param and passed with mAppId to the lifecycle extension point;
     * both stay null when the start params are missing or parsing failed.
     */
    private String mOrgUrl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachElapsedRealtime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime init must come before the extension point and RVProxy lookups that follow.
        RVInitializer.setPrinter(new InitializerPrinter());
        RVInitializer.init(getContext().getApplicationContext());

        // Fires before the arguments are checked, so the extension point gets onCreate even for a
        // failed start, matching the onDestroy call that always runs.
        ExtensionPoint.as(TriverLifecyclePoint.class).create().onCreate();

        Bundle bundle = getArguments();
        KVStorageProxy storageProxy = RVProxy.get(KVStorageProxy.class);
        // Storage proxies that support IReloadable are reloaded on each fragment creation; others
        // are left as they are.
        if (storageProxy instanceof IReloadable) {
            ((IReloadable) storageProxy).reload();
        }

        onCreateElapsedRealtime = SystemClock.elapsedRealtime();
        try {
            // Missing arguments: show an error and return with containerHelper still null, so the
            // view stays an empty shell.
            if (bundle == null) {
                TriverToastUtils.showToast(getActivity(), getString(R.string.triver_system_error));
                return;
            }
            // The bundle needs this class loader to unmarshal the StartClientBundle parcelable
            // into the app's own classes.
            bundle.setClassLoader(getActivity().getClassLoader());

            StartClientBundle startClientBundle =
                (StartClientBundle)BundleUtils.getParcelable(bundle, "ariverStartBundle");
            if (startClientBundle == null) {
                TriverToastUtils.showToast(getActivity(), getString(R.string.triver_system_error));
                return;
            }

            // Null startParams still counts as a successful start: containerHelper is created, but
            // mAppId and mOrgUrl stay null and mLoadingType stays 0.
            Bundle startParams= startClientBundle.startParams;
            if (startParams != null) {
                EntryInfo entryInfo = new EntryInfo();
                entryInfo.title = startParams.getString("_name");
                entryInfo.iconUrl = startParams.getString("_logo");
                // The entry title and icon from "_name" and "_logo" are put into sceneParams,
                // which is created first if absent.
                if (startClientBundle.sceneParams == null) {
                    startClientBundle.sceneParams = new Bundle();
                }
                startClientBundle.sceneParams.putParcelable("entryInfo", entryInfo);

                // Only the exact string "1" selects loading type 1; any other value or a missing
                // one gives 0.
                mLoadingType = "1".equals(startParams.getString("_loading_type")) ? 1 : 0;
                //记录触发APP_PAUSE、APP_RESUME、APP_DESTROY事件的mAppId
                mAppId = startParams.getString("_ariver_appid");
                mOrgUrl = startParams.getString("ori_url");
                RVProxy.get(RVMonitor.class).flowLog("START_APP_SUCCESS", null, "AppStart", mAppId, null, null);
            }
        } catch (Exception e) {
            // Any failure while parsing is handled like a missing bundle: error toast, and
            // containerHelper left null.
            RVLogger.e(TAG, "onCreate fail:", e);
            TriverToastUtils.showToast(getActivity(), getString(R.string.triver_system_error));
            return;
        }

        containerHelper = new TriverContainerHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first so a failed start still returns a valid, empty layout.
        View view = inflater.inflate(R.layout.triver_activity_main, container, false);
        if (containerHelper == null) {
            return view;
        }

        // The anonymous subclass overrides createAppContext so the app draws into this fragment's
        // layout: the loading controller uses triver_loading_container, and the fragment and tab
        // containers go to this fragment's createAppContext.
        activityHelper = new ActivityHelper(getActivity()) {
            @Override
            protected AppContext createAppContext(App app, FragmentActivity activity) {
                TriverLoadingController loadingController = new TriverLoadingController( TriverFragment.this.getActivity(), app, false);
                loadingController.setLoadingType(mLoadingType);
                loadingController.setLoadingView(view.findViewById(R.id.triver_loading_container));
                return TriverFragment.this.createAppContext(app, loadingController,
                    (ViewGroup) view.findViewById(R.id.trv_fragment_container), (ViewGroup) view.findViewById(R.id.trv_tab_container));
            }
        };

        // ActivityHelper takes its parameters from an Intent, so the fragment arguments are copied
        // into a fresh one; setupParams must run before onCreate.
        Intent intent = new Intent();
        intent.putExtras(getArguments());
        activityHelper.setupParams(intent);
        activityHelper.onCreate();

        // containerHelper was checked above. It is only set when onCreate completed.
        containerHelper.attachApp(activityHelper.getApp());

        // The first two stages pass the times saved in onAttach and onCreate; the third passes no
        // timestamp.
        RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(activityHelper.getApp(), "attachContext", attachElapsedRealtime);
        RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(activityHelper.getApp(), "fragmentCreated", onCreateElapsedRealtime);
        RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(activityHelper.getApp(), "fragmentCreateViewed");

        return view;
    }

    /**
     * Not a Fragment callback; the host activity must call it. It returns false, leaving the key
     * to the host, when the app is on its first page, has no live pages, or its active page is at
     * child index 0 or below. Otherwise, or when getApp is null, the helper decides. Example:
     * active page at index 1 of two, so the helper handles it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (activityHelper != null) {
            if (activityHelper.getApp() != null) {
                if (activityHelper.getApp().isFirstPage()) {
                    return false;
                } else if (activityHelper.getApp().getAlivePageCount() <= 0) {
                    return false;
                } else if (activityHelper.getApp().getActivePage() != null) {
                    if (activityHelper.getApp().getIndexOfChild(activityHelper.getApp().getActivePage()) <= 0) {
                        return false;
                    }
                }
            }
            return activityHelper.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (activityHelper != null) {
            // The app is captured before doCommonDestroy, then exited only if that did not already
            // destroy it.
            App app = activityHelper.getApp();
            activityHelper.doCommonDestroy();
            if (app != null && !(app.isDestroyed())) {
                app.exit();
            }

            if (containerHelper != null) {
                // The container helper is released and its downloaded package cleaned after the
                // app exits.
                containerHelper.release();
                containerHelper.cleanDownloadPackage();
            }
            super.onDestroy();
        } else {
            super.onDestroy();
        }
        // Always reached, with or without a helper, so the lifecycle extension point gets
        // onDestroy even for a failed start.
        ExtensionPoint.as(TriverLifecyclePoint.class).create().onDestroy(mAppId, mOrgUrl,null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause the extension point is told first, then the activity helper, then the container
        // helper; onResume keeps the same order.
        ExtensionPoint.as(TriverLifecyclePoint.class).create().onPause(mAppId, mOrgUrl,null);
        if (activityHelper != null) {
            activityHelper.onPause();
        }

        if (containerHelper != null) {
            containerHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ExtensionPoint.as(TriverLifecyclePoint.class).create().onResume(mAppId, mOrgUrl,null);
        if (activityHelper != null) {
            activityHelper.onResume();
        }

        if (containerHelper != null) {
            containerHelper.onResume();
        }
    }

    /**
     * Neither this nor onUserInteraction is a Fragment callback; the host activity must forward
     * them.
     */
    public void onUserLeaveHint() {
        if (activityHelper != null) {
            activityHelper.onUserLeaveHint();
        }
    }

    public void onUserInteraction() {
        if (activityHelper != null) {
            activityHelper.onUserInteraction();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go only to the container helper, and only after a successful start.
        if (containerHelper != null) {
            containerHelper.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rebroadcast locally so receivers elsewhere in the process get the result.
        Intent intent = new Intent("actionRequestPermissionsResult");
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("grantResults", grantResults);
        intent.putExtra("permissions", permissions);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * statusBarViewGroup is accepted but not used here: FragmentAppContext gets null in its place.
     * Subclasses can override this to supply their own context.
     */
    public AppContext createAppContext(App app, SplashView splashView, ViewGroup rootViewGroup,
        ViewGroup statusBarViewGroup) {
        return new FragmentAppContext(app, splashView, rootViewGroup, null);
    }

    /**
     * Null before onCreateView and after a failed start.
     */
    public App getApp() {
        if (activityHelper != null) {
            return activityHelper.getApp();
        } else {
            return null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Passes the hidden change only to child fragments that are both user-visible and
        // currently visible, so hidden children are not notified again.
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null){
            List<Fragment> fragmentList = fragmentManager.getFragments();
            if (fragmentList != null) {
                     for (Fragment fragment : fragmentList) {
                         if (fragment.getUserVisibleHint() && fragment.isVisible()) {
                             fragment.onHiddenChanged(hidden);
                         }
                     }
                }
            }
        }

    /**
     * 嵌套fragment显示问题处理
     */
    @Override
    public boolean getUserVisibleHint() {
        // For a nested fragment the result is true only when both the parent's hint and this
        // fragment's own hint are true; for example, parent false and own true gives false.
        // Without a parent, the own hint is returned.
        boolean userVisibleHint = super.getUserVisibleHint();

        if (getParentFragment() != null) {
            if (!getParentFragment().getUserVisibleHint()) {
                userVisibleHint = false;
            } else if (userVisibleHint) {
                userVisibleHint = true;
            } else {
                userVisibleHint = false;
            }
        }

        return userVisibleHint;
    }

    /**
     * Page stack manager for this fragment. Pages after the first are placed into the container
     * whose id comes from the "subPageContainerId" start param.
     */
    public static class PageFragmentManager extends DefaultFragmentManager {
        private int containerId;
        private Fragment containerFragment;

        public PageFragmentManager(App app, int contentId, Fragment containerFragment) {
            super(app, contentId, containerFragment);
            // Bundle.getInt gives 0 when "subPageContainerId" is absent.
            containerId = app.getStartParams().getInt("subPageContainerId");
            this.containerFragment = containerFragment;
            // Replaces the manager chosen by the superclass with the host activity's support
            // fragment manager.
            mFragmentManager = containerFragment.getActivity().getSupportFragmentManager();
        }

        @Override
        public synchronized void pushPage(Page page, RVFragment fragment, boolean pushWithTranslate) {
            // A push is refused when there is no app context, the activity is finishing, the
            // fragment is null or it is already on the stack.
            if (mApp.getAppContext() == null || mActivity.isFinishing() || fragment == null
                    || mFragmentStack.contains(fragment)) {
                RVLogger.e(TAG, "pushPage with illegal state!!!");
                return;
            }
            // Also refused while this container fragment is not added, is detached or is being
            // removed.
            if (!containerFragment.isAdded() || containerFragment.isDetached() || containerFragment.isRemoving()) {
                RVLogger.d(TAG, "pushPage when container fragment state goes wrong!" + " isDetached:" + containerFragment.isDetached() + " isAdded: " + containerFragment.isAdded() + " isRemoving: " + containerFragment.isRemoving() );
                return ;
            }
            RVLogger.d(TAG, "pushPage: " + page + " " + fragment);

            // The page-to-fragment mapping is recorded first; exitPage later finds the fragment
            // through it.
            mPageFragmentMap.put(page, fragment);

            // The current top is paused and detached only when the stack already holds two or
            // more. Example: stack [A] then push B leaves A attached; stack [A,B] then push C
            // pauses and detaches B.
            if (mFragmentStack.size() > 1) {
                RVFragment topFragment = mFragmentStack.peek();
                topFragment.pauseRender();
                detachFragment(topFragment, pushWithTranslate);
            }

            if (!mFragmentStack.contains(fragment)) {
                mFragmentStack.push(fragment);
            }

            if (mActivity.isFinishing()) {
                return;
            }
            // The stack size after the push decides where the fragment goes: size 1 uses the
            // activity's support manager and mContentId, larger sizes use mFragmentManager and
            // containerId.
            FragmentManager sfm = mFragmentStack.size() > 1 ? mFragmentManager: mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = sfm.beginTransaction();
            RVLogger.d(TAG, "add fragment");
            try {
                if (pushWithTranslate) {
                    RVLogger.d(TAG, "fragment use translate anim.");
                    fragment.setShouldResumeWebView(true);
                    // The animation is looked up by resource name; 0 means none was found, so the
                    // bundled default is used. The exit animation is 0, meaning none.
                    int realAnim = AnimUtils.getAnimResId(mActivity, "ariver_fragment_translate_in_left");
                    if (realAnim == 0) {
                        realAnim = R.anim.ariver_fragment_translate_in_left_default;
                    }
                    transaction.setCustomAnimations(realAnim, 0);
                }
                // Fragments already added, or already scheduled to be added, are shown again
                // instead of added a second time.
                if (fragment.isAdded() || fragment.isAlreadyScheduleAdded()) {
                    transaction.show(fragment);
                } else {
                    transaction.add(mFragmentStack.size() > 1 ? containerId : mContentId, fragment);
                }
                // commitAllowingStateLoss lets the push go through even after the activity saved
                // its state; any error from the transaction is logged and dropped.
                transaction.commitAllowingStateLoss();
            } catch (Throwable e) {
                RVLogger.e(TAG, "catch fragment exception ", e);
            }
        }

        @Override
        public synchronized boolean exitPage(Page page, boolean popWithTranslate, boolean isBack) {
            AppContext appContext = mApp.getAppContext();
            if (appContext == null || mActivity.isFinishing() || mFragmentManager.isDestroyed()) {
                RVLogger.d(TAG, "activity is finishing");
                return false;
            }
            RVFragment fragment = mPageFragmentMap.remove(page);
            if (fragment == null) {
                return false;
            } else {
                if (mFragmentStack.size() <= 1 && isBack) {
                    return false;
                }
                if (mActivity != null && mActivity.isFinishing()) {
                    return true;
                }
                RVLogger.d(TAG, "exitPage: " + page + " " + fragment + " fragmentStack: " + mFragmentStack.size());
                // Whether the page was on top is worked out before removal; the tab bar is only
                // rechecked in that case.
                boolean isTopPage = fragment == mFragmentStack.peek();
                mFragmentStack.remove(fragment);
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                if (popWithTranslate) {
                    int realAnim = AnimUtils.getAnimResId(mActivity, "ariver_fragment_translate_out_right");
                    if (realAnim == 0) {
                        realAnim = R.anim.ariver_fragment_translate_out_right_default;
                    }
                    int inAnim = AnimUtils.getAnimResId(mActivity, "ariver_fragment_translate_in_right");
                    if (inAnim == 0 ) {
                        inAnim = R.anim.ariver_fragment_translate_in_right_default;
                    }
                    // setCustomAnimations takes enter then exit: the fragment coming back uses
                    // in_right, the removed one out_right.
                    transaction.setCustomAnimations(inAnim, realAnim);
                }

                // Only a new top above the bottom entry is reattached, matching pushPage, which
                // never detaches the bottom. Example: [A,B,C] minus C reattaches B; [A,B] minus B
                // leaves A untouched.
                if (mFragmentStack.size() > 1) {
                    RVFragment upperFragment = mFragmentStack.peek();
                    if (popWithTranslate) {
                        upperFragment.setShouldResumeWebView(true);
                    }
                    transaction.attach(upperFragment);
                }
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();

                Page activePage = mApp.getActivePage();
                if (activePage != null && isTopPage && !mFragmentStack.isEmpty()) {
                    checkTabBar(activePage);
                }

                return true;
            }
        }
    }

    /**
     * Inner, not static, so it uses the enclosing fragment's activity and hands that fragment to
     * its page manager.
     */
    public class FragmentAppContext extends TriverAppContext {

        public FragmentAppContext(App app,  SplashView splashView, ViewGroup rootViewGroup, ViewGroup statusBarViewGroup) {
            super(app, splashView, rootViewGroup, statusBarViewGroup, TriverFragment.this.getActivity());
        }

        @Override
        protected IFragmentManager createFragmentManager() {
            // trv_fragment_container becomes the content id that the first pushed page is added
            // to.
            return new PageFragmentManager(getApp(), R.id.trv_fragment_container, TriverFragment.this);
        }

        @Override
        protected void onDestroy(){
            // On destroy it sends the server process MSG_APP_CLOSED with the appId and nodeId,
            // then releases the page manager and unregisters the app handler by its start token.
            Bundle bundle = new Bundle();
            bundle.putString("appId", getApp().getAppId());
            bundle.putLong("nodeId", getApp().getNodeId());
            IpcClientUtils.sendMsgToServerByApp(getApp(), AppBizHandler.MSG_APP_CLOSED, bundle);
            IFragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.release();
            }
            ClientMsgReceiver.getInstance().unRegisterAppHandler(getApp().getStartToken());
        }
    }
}

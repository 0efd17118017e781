// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the default page fragment stack of an app, on the activity's fragment manager.
package com.alibaba.ariver.app.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.fragment.RVFragment;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.app.ui.BaseTabBar;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class DefaultFragmentManager implements IFragmentManager {
    private static final String TAG = "AriverApp:FragmentManager";

    protected App mApp;
    protected FragmentActivity mActivity;
    protected int mContentId;
    protected FragmentManager mFragmentManager;
    protected final Stack<RVFragment> mFragmentStack = new Stack<>();
    protected final Map<Page, RVFragment> mPageFragmentMap = new HashMap<>();
    private TabBar mTabBar;

    public DefaultFragmentManager(App app, int contentId, FragmentActivity activity) {
        mApp = app;
        mContentId = contentId;
        mActivity = activity;
        mFragmentManager = activity.getSupportFragmentManager();
    }

    public DefaultFragmentManager(App app, int contentId, Fragment containerFragment) {
        mApp = app;
        mContentId = contentId;
        mActivity = containerFragment.getActivity();
        mFragmentManager = containerFragment.getChildFragmentManager();
    }

    @Override
    public RVFragment createFragment() {
        return new RVFragment();
    }

    @Override
    public synchronized void pushPage(Page page, RVFragment fragment, boolean pushWithTranslate) {
        if (mActivity == null || mActivity.isFinishing() || fragment == null || mFragmentStack.contains(fragment)) {
            RVLogger.e(TAG, "pushPage with illegal state!!!");
            return;
        }
        fragment.setPage(page);
        mPageFragmentMap.put(page, fragment);
        if (!mFragmentStack.isEmpty()) {
            RVFragment topFragment = mFragmentStack.peek();
            topFragment.pauseRender();
            detachFragment(topFragment, pushWithTranslate);
        }
        mFragmentStack.push(fragment);
        try {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (fragment.isAdded() || fragment.isAlreadyScheduleAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(mContentId, fragment);
                fragment.setAlreadyScheduleAdded(true);
            }
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            RVLogger.e(TAG, "pushPage exception", e);
        }
        checkTabBar(page);
    }

    @Override
    public synchronized boolean exitPage(Page page, boolean popWithTranslate, boolean isBack) {
        RVFragment fragment = mPageFragmentMap.remove(page);
        if (fragment == null) {
            return false;
        }
        if (mFragmentStack.size() <= 1 && isBack) {
            mPageFragmentMap.put(page, fragment);
            return false;
        }
        mFragmentStack.remove(fragment);
        if (mActivity == null || mActivity.isFinishing() || mFragmentManager.isDestroyed()) {
            return true;
        }
        try {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (!mFragmentStack.isEmpty()) {
                transaction.attach(mFragmentStack.peek());
            }
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            RVLogger.e(TAG, "exitPage exception", e);
        }
        Page activePage = mApp.getActivePage();
        if (activePage != null && !mFragmentStack.isEmpty()) {
            checkTabBar(activePage);
        }
        return true;
    }

    /** Detaches a fragment that a newly pushed page covers. */
    protected void detachFragment(RVFragment fragment, boolean withAnim) {
        if (fragment == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        try {
            FragmentTransaction transaction = fragment.getFragmentManager() != null
                    ? fragment.getFragmentManager().beginTransaction() : mFragmentManager.beginTransaction();
            transaction.detach(fragment);
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            RVLogger.e(TAG, "detachFragment exception", e);
        }
    }

    /**
     * Run when the page on top changed: over a page of the app's tabs (its TabBarModel) the tab
     * bar shows, made on the first such page by the view factory in the app context's tab bar
     * container; over other pages it hides.
     */
    protected void checkTabBar(Page page) {
        TabBarModel model = mApp.getData(TabBarModel.class);
        boolean tabPage = BaseTabBar.indexOfTab(model, page.getPageURI()) >= 0;
        if (mTabBar == null && tabPage && mApp.getAppContext() != null) {
            mTabBar = RVProxy.get(RVViewFactory.class).createTabBar(mActivity, mApp, this, mApp.getAppContext().getTabBarContainer());
            if (mTabBar != null) {
                mTabBar.init(model);
                mTabBar.create(page);
            }
        }
        if (mTabBar != null && tabPage) {
            mTabBar.show(page, null);
        } else if (mTabBar != null) {
            mTabBar.hide(null);
        }
    }

    @Override
    public synchronized void release() {
        mPageFragmentMap.clear();
        mFragmentStack.clear();
    }
}

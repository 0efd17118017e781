/*
 * Holds one app's parts of the container screen: the splash view, the page and tab bar containers
 * and the hosting activity, all fixed at construction. The view spec provider and the fragment
 * manager are made on first request and reused afterwards. destroy releases the fragment manager
 * only if one was made, and a cache keyed by class keeps one object per type for the app.
 */
package com.alibaba.triver.app;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.ui.ViewSpecProvider;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.triver.R;
import com.alibaba.triver.content.TriverViewSpecProvider;
import com.alibaba.triver.fragment.TRFragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * An app's context in the container screen: its splash view, the page and tab bar containers, the
 * pages' fragment manager, and a cache of objects by class.
 */
public class TriverAppContext implements AppContext {

    private final App app;
    private final SplashView splashView;
    private final ViewGroup pageContainer;
    private final ViewGroup tabBarContainer;
    private final FragmentActivity activity;
    private IFragmentManager fragmentManager;
    private ViewSpecProvider viewSpecProvider;
    /**
     * Keyed by the class given to putCache, so each class holds at most one value.
     */
    private final Map<Class, Object> caches = new HashMap<>();

    public TriverAppContext(App app, SplashView splashView, ViewGroup pageContainer, ViewGroup tabBarContainer, FragmentActivity activity) {
        this.app = app;
        this.splashView = splashView;
        this.pageContainer = pageContainer;
        this.tabBarContainer = tabBarContainer;
        this.activity = activity;
    }

    public App getApp() {
        return app;
    }

    public Context getContext() {
        return activity;
    }

    public SplashView getSplashView() {
        return splashView;
    }

    public ViewGroup getTabBarContainer() {
        return tabBarContainer;
    }

    public ViewSpecProvider getViewSpecProvider() {
        if (viewSpecProvider == null) {
            // The navigator wraps this context's app, so the provider reads app info through it.
            viewSpecProvider = new TriverViewSpecProvider(activity, new AppNavigator(app));
        }
        return viewSpecProvider;
    }

    public IFragmentManager getFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = createFragmentManager();
        }
        return fragmentManager;
    }

    /**
     * Subclasses can override this to supply another manager. The default places page fragments in
     * the activity's trv_fragment_container view.
     */
    protected IFragmentManager createFragmentManager() {
        return new TRFragmentManager(app, R.id.trv_fragment_container, activity);
    }

    /**
     * A translucent tab bar lies over the pages, which then reach the bottom of the screen.
     */
    public void setTabBarTranslucent(boolean translucent) {
        if (pageContainer != null && pageContainer.getLayoutParams() instanceof LinearLayout.LayoutParams
                && tabBarContainer != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pageContainer.getLayoutParams();
            // With a tab bar 150 pixels high, the margin becomes -150 and pulls the pages under
            // the bar. A tab bar not yet laid out has height 0, so it leaves no overlap.
            params.bottomMargin = translucent ? -tabBarContainer.getHeight() : 0;
            pageContainer.setLayoutParams(params);
        }
    }

    public <T> T getCache(Class<T> clazz) {
        // Class.cast keeps the lookup typed; an absent class gives null.
        return clazz.cast(caches.get(clazz));
    }

    public <T> void putCache(Class<T> clazz, T value) {
        caches.put(clazz, value);
    }

    public void destroy() {
        onDestroy();
    }

    protected void onDestroy() {
        // A manager that was never requested was never made, so there is nothing to release.
        if (fragmentManager != null) {
            fragmentManager.release();
        }
    }
}

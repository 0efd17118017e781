// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the screen side of an app (activity or fragment) built by the container.
package com.alibaba.ariver.app.api;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.ariver.app.api.ui.ViewSpecProvider;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.loading.SplashView;

public interface AppContext {
    Context getContext();

    SplashView getSplashView();

    IFragmentManager getFragmentManager();

    ViewSpecProvider getViewSpecProvider();

    /** Where the app's tab bar goes; null when the host has none. */
    ViewGroup getTabBarContainer();

    /** Called once by the kernel when the app is destroyed. */
    void destroy();
}

/*
 * Provides view sizes for a tiny app's screens. The title bar height is fetched once from
 * IPageLoadProxy for the activity and app and then reused, while the tab bar height is the default
 * provider's value.
 */
package com.alibaba.triver.content;

import android.app.Activity;

import com.alibaba.ariver.app.ui.DefaultViewSpecProvider;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;

public class TriverViewSpecProvider extends DefaultViewSpecProvider {
    private TinyApp tinyApp;
    private Integer cachedTitleBarHeight;
    public TriverViewSpecProvider(Activity activity, TinyApp tinyApp) {
        super(activity);
        this.tinyApp = tinyApp;
    }

    @Override
    protected int getTitleBarHeight() {
        // After the first call the cached value is always returned, and the proxy is not asked
        // again.
        if (cachedTitleBarHeight == null) {
            cachedTitleBarHeight = RVProxy.get(IPageLoadProxy.class).getDefaultTitleBarHeight(getActivity(), tinyApp);
        }
        return cachedTitleBarHeight;
    }

    @Override
    protected int getTabBarHeight() {
        return super.getTabBarHeight();
    }
}

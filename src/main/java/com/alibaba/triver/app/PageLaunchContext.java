package com.alibaba.triver.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.utils.CommonUtils;

/**
 * The kit's view of a page of an app: its place among the app's pages, its params and window info.
 */
public class PageLaunchContext implements com.alibaba.triver.kit.api.Page {

    private final Page page;
    private final TinyApp app;

    public PageLaunchContext(Page page, TinyApp app) {
        this.page = page;
        this.app = app;
    }

    @Override
    public TinyApp getApp() {
        return app;
    }

    /**
     * The page's window, made once from its start params (which hold the app config's window
     * settings where the start's own don't set them).
     */
    @Override
    public WindowInfoModel getWindowInfo() {
        WindowInfoModel windowInfo = page != null ? page.getData(WindowInfoModel.class) : null;
        // Stored back on the page so later calls return the same model, with any changes made to
        // it.
        if (windowInfo == null && page != null) {
            windowInfo = CommonUtils.convertWindowModel(page.getStartParams());
            page.setData(WindowInfoModel.class, windowInfo);
        }
        return windowInfo;
    }

    @Override
    public boolean isHomePage() {
        return page != null && TRiverUtils.isHomePage(page);
    }

    @Override
    public boolean isFirstTab() {
        return page != null && TRiverUtils.isFirstTab(page);
    }

    /**
     * A tab page is one of the pages of the app's tab bar.
     */
    public boolean isTabPage() {
        // A page with no app or no tab bar is never a tab page.
        TabBarModel tabBar = page != null && page.getApp() != null ? page.getApp().getData(TabBarModel.class) : null;
        if (tabBar == null || tabBar.getItems() == null) {
            return false;
        }
        // Both sides go through pageNameFilter, so the page URI and tab URL only need to match
        // after that normalisation.
        String pageRoute = TRiverUtils.pageNameFilter(page.getPageURI());
        for (TabBarItemModel item : tabBar.getItems()) {
            // Items without a URL are skipped.
            if (item != null && item.getUrl() != null && TRiverUtils.pageNameFilter(item.getUrl()).equals(pageRoute)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Bundle getStartParams() {
        return page != null ? page.getStartParams() : null;
    }

    @Override
    public void scrollToTop() {
    }
}

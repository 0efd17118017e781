// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the tab bar base: keeps the model, the items and the selected index; switching shows the tab's page.
package com.alibaba.ariver.app.ui;

import android.view.animation.Animation;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.tabbar.TabBar;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarBadgeModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;

import java.util.ArrayList;

public abstract class BaseTabBar implements TabBar {
    private final App mApp;
    private final IFragmentManager mFragmentManager;
    private TabBarModel mTabBarModel;
    private int mCurrentIndex = 0;
    private boolean mShowing;

    public BaseTabBar(App app, IFragmentManager fragmentManager) {
        mApp = app;
        mFragmentManager = fragmentManager;
    }

    public App getApp() {
        return mApp;
    }

    public IFragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public TabBarModel getTabbarModel() {
        return mTabBarModel;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void init(TabBarModel model) {
        mTabBarModel = model;
        if (mTabBarModel != null && mTabBarModel.getItems() == null) {
            mTabBarModel.setItems(new ArrayList<TabBarItemModel>());
        }
    }

    /**
     * The last tab whose url the page url (without the query after its '#') ends with; -1 when
     * the page is none of the tabs.
     */
    public static int indexOfTab(TabBarModel model, String pageUrl) {
        int query = pageUrl != null ? pageUrl.indexOf('?', pageUrl.indexOf('#') + 1) : -1;
        String url = query >= 0 ? pageUrl.substring(0, query) : pageUrl;
        int index = -1;
        for (int i = 0; model != null && url != null && i < model.getItems().size(); i++) {
            String itemUrl = model.getItems().get(i).getUrl();
            if (itemUrl != null && url.endsWith(itemUrl)) {
                index = i;
            }
        }
        return index;
    }

    /** Builds one tab per item of the model; the item whose url is the page's is selected. */
    @Override
    public void create(Page page) {
        if (mTabBarModel == null) {
            return;
        }
        int index = indexOfTab(mTabBarModel, page != null ? page.getPageURI() : null);
        if (index >= 0) {
            mCurrentIndex = index;
        }
        ArrayList<TabBarItemModel> items = new ArrayList<>(mTabBarModel.getItems());
        mTabBarModel.getItems().clear();
        for (int i = 0; i < items.size(); i++) {
            addTabItem(i, items.get(i), i == mCurrentIndex);
        }
    }

    @Override
    public void addTabItem(int position, TabBarItemModel barItemModel, boolean isSelected) {
        if (mTabBarModel == null) {
            init(new TabBarModel());
        }
        mTabBarModel.getItems().add(position, barItemModel);
        if (isSelected) {
            mCurrentIndex = position;
        }
    }

    @Override
    public void removeTabItem(int position) {
        if (mTabBarModel != null && position >= 0 && position < mTabBarModel.getItems().size()) {
            mTabBarModel.getItems().remove(position);
        }
    }

    @Override
    public void show(Page page, Animation animation) {
        mShowing = true;
    }

    @Override
    public void hide(Animation animation) {
        mShowing = false;
    }

    @Override
    public void setTabBarBadge(int position, TabBarBadgeModel tabBarBadgeModel) {
    }

    @Override
    public void removeTabBarBadge(int position) {
    }

    @Override
    public void setTabItem(int index, TabBarItemModel item) {
    }

    @Override
    public void reset() {
        mCurrentIndex = 0;
    }

    /** Selects the tab at index; false when there is no such tab. */
    @Override
    public boolean switchTab(int index, int source) {
        if (mTabBarModel == null || index < 0 || index >= mTabBarModel.getItems().size()) {
            return false;
        }
        onSwitchTab(index, source);
        return true;
    }

    /** Selects the tab and shows its page in place of the active page, unless it is that page. */
    protected void onSwitchTab(int index, int source) {
        mCurrentIndex = index;
        String url = mTabBarModel.getItems().get(index).getUrl();
        Page current = mApp.getActivePage();
        if (current != null && indexOfTab(mTabBarModel, current.getPageURI()) == index) {
            return;
        }
        if (mApp.pushPage(url, null, null) != null && current != null) {
            current.exit(false);
        }
    }

    @Override
    public void changeTabBarStyle(TabBarModel newTabBar, Integer index) {
        if (mTabBarModel == null || newTabBar == null) {
            return;
        }
        if (newTabBar.getTextColor() != null) {
            mTabBarModel.setTextColor(newTabBar.getTextColor());
        }
        if (newTabBar.getSelectedColor() != null) {
            mTabBarModel.setSelectedColor(newTabBar.getSelectedColor());
        }
        mTabBarModel.setBackgroundColor(newTabBar.getBackgroundColor());
    }
}

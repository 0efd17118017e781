// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the tab bar of an app.
package com.alibaba.ariver.app.api.ui.tabbar;

import android.view.animation.Animation;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarBadgeModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;

public interface TabBar {
    void init(TabBarModel model);

    void create(Page page);

    void addTabItem(int position, TabBarItemModel barItemModel, boolean isSelected);

    void removeTabItem(int position);

    void show(Page page, Animation animation);

    void hide(Animation animation);

    void setTabBarBadge(int position, TabBarBadgeModel tabBarBadgeModel);

    void removeTabBarBadge(int position);

    void setTabItem(int index, TabBarItemModel item);

    void reset();

    boolean switchTab(int index, int source);

    void changeTabBarStyle(TabBarModel newTabBar, Integer index);
}

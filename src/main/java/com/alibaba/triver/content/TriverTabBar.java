/*
 * Shows a mini-app tab bar as a TriverTabLayout inside a given container and keeps it in step with
 * the tab model held by BaseTabBar. Each override calls the superclass first and then applies the
 * same change to the layout. Every tab carries its TabBarItemModel as its tag. The selectedTab
 * field records which tab is drawn as selected, and updateTabItem sets that tab's text color and
 * icon. Taps reach switchTab, which can hand navigation to PushPagePoint; otherwise the superclass
 * handles it and onSwitchTab restyles the old and new tabs. create reads the tab at
 * getCurrentIndex(), so that tab must exist before create is called.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.ViewSpecProvider;
import com.alibaba.ariver.app.api.ui.ViewUtils;
import com.alibaba.ariver.app.api.ui.fragment.IFragmentManager;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarBadgeModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.app.ui.BaseTabBar;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.R;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.TriverAppContext;
import com.alibaba.triver.kit.api.point.PushPagePoint;
import com.alibaba.triver.kit.api.proxy.IDarkModeProxy;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.utils.CommonUtils;
import com.alibaba.triver.utils.ResourceUtils;

/**
 * TAB 栏实现类，用于操作 TAB 栏及其实现
 */
public class TriverTabBar extends BaseTabBar {
    /**
     * TriverTabLayout.Tab 被选中回调
     */
    private TriverTabLayout.TabSelectedListener tabListener;
    /**
     * 当前选中的 Tab 内容
     */
    private TriverTabLayout.Tab selectedTab;
    /**
     * APP 上下文
     */
    private App app;
    /**
     * Used to inflate each tab's custom view in addTabItem.
     */
    private Context context;
    /**
     * 用于创建 TAB 栏，TAB 内容，TAB 选中横线的展示
     */
    private TriverTabLayout tabLayout;

    /**
     * This is cast to TriverAppContext in create and applyColors, so it must be that type or those
     * casts throw.
     */
    private AppContext appContext;

    /**
     * Builds the layout, adds it to the container at full width and at the tab bar height from the
     * app's view spec provider, and prepares the listener that create registers.
     */
    public TriverTabBar(Context context, App app, IFragmentManager fragmentManager, ViewGroup tabbarContainer) {
        super(app, fragmentManager);
        this.context = context;
        this.tabLayout = new TriverTabLayout(context);
        this.appContext = app.getAppContext();
        // An indicator height of 0 hides the underline, so the selected tab is shown only by text
        // color and icon.
        tabLayout.setSelectedTabIndicatorHeight(0);
        this.app = app;
        ViewSpecProvider viewSpecProvider = appContext.getViewSpecProvider();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.specToLayoutParam(viewSpecProvider.getTabBarHeightSpec()));
        tabbarContainer.addView(tabLayout, lp);


        tabListener = new TriverTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(TriverTabLayout.Tab tab) {
                // Selecting and reselecting a tab both call switchTab with source 2, so tapping
                // the current tab again also goes through the switch path.
                switchTab(tab.getPosition(), 2);
            }

            @Override
            public void onTabUnselected(TriverTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TriverTabLayout.Tab tab) {
                switchTab(tab.getPosition(), 2);
            }
        };

        // When the dark mode proxy is present and reports dark mode on, forced darkening is turned
        // off for the container so the configured colors are drawn unchanged.
        if (RVProxy.get(IDarkModeProxy.class) != null && RVProxy.get(IDarkModeProxy.class).isDarkModeEnable(context)) {
            RVProxy.get(IDarkModeProxy.class).disableForceDark(tabbarContainer);
        }


    }

    @Override
    public void init(TabBarModel model) {
        super.init(model);

    }

    /**
     * 创建 TAB 后调用，新加监听
     */
    @Override
    public void create(final Page page) {
        // Removing the listener before super.create and adding it back afterwards keeps it
        // registered only once across repeated create calls, and tab changes made inside
        // super.create do not trigger switchTab.
        tabLayout.removeOnTabSelectedListener(tabListener);
        super.create(page);
        tabLayout.addOnTabSelectedListener(tabListener);
        long bgColor = getTabbarModel().getBackgroundColor();
        // A value of 0x00FFFFFF or less is treated as plain RGB and made opaque, so 0x336699
        // becomes 0xFF336699. A larger value keeps its own alpha, so 0x80FFFFFF stays as it is.
        bgColor = bgColor > 0x00FFFFFF ? bgColor : 0xFF000000 | bgColor;
        int alpha = Color.alpha((int) bgColor);
        // Any alpha below 255 marks the tab bar as translucent on the app context. For example,
        // 0x80FFFFFF has alpha 0x80 and is marked translucent.
        if (alpha != 255) {
            ((TriverAppContext) appContext).setTabBarTranslucent(true);
        } else {
            ((TriverAppContext) appContext).setTabBarTranslucent(false);
        }
        tabLayout.setBackgroundColor((int) bgColor);

        // The tab at the current index must exist, because its tag is read without a null check.
        selectedTab = tabLayout.getTabAt(getCurrentIndex());
        TabBarItemModel barItemModel = (TabBarItemModel) selectedTab.getTag();
        updateTabItem(selectedTab, barItemModel, true);
    }

    /**
     * 添加 TAB，创建 view 后，更新 UI
     */
    @Override
    public void addTabItem(int position, TabBarItemModel barItemModel, boolean isSelected) {
        // The custom view has to be set before updateTabItem runs, because updateTabItem returns
        // early for a tab without one.
        super.addTabItem(position, barItemModel, isSelected);
        TriverTabLayout.Tab tab = tabLayout.newTab().setTag(barItemModel);

        View view = View.inflate(context, R.layout.triver_view_tabbar, null);
        tab.setCustomView(view);
        tabLayout.addTab(tab, position, isSelected);

        updateTabItem(tab, barItemModel, isSelected);
    }

    /**
     * 移除 TAB
     */
    @Override
    public void removeTabItem(int position) {
        // Removes the tab from the layout but leaves selectedTab as it is.
        super.removeTabItem(position);
        tabLayout.removeTabAt(position);
    }

    /**
     * 根据是否选中，更新 UI 数据
     */
    private void updateTabItem(TriverTabLayout.Tab tab, TabBarItemModel barItemModel, boolean isSelected) {
        // Text colors are made opaque by OR-ing in 0xFF000000, and a null model color becomes
        // opaque black. An empty icon URL returns before the image is touched, so the previous
        // image stays. External icons are loaded by the image proxy, and internal ones are read as
        // bytes and decoded here.
        View tabView = tab.getCustomView();
        if (null == tabView) {
            return;
        }
        TextView tabName = (TextView) tabView.findViewById(R.id.triver_tab_name);
        ImageView tabImage = (ImageView) tabView.findViewById(R.id.triver_tab_image);
        tabName.setText(barItemModel.getName());

        String iconUrl = null;
        if (isSelected) {
            // set color
            int selectedColor = getTabbarModel().getSelectedColor() != null ? getTabbarModel().getSelectedColor() : 0;
            tabName.setTextColor(0xFF000000 | selectedColor);

            // set icon
            iconUrl = barItemModel.getActiveIcon();
        } else {
            // set color
            int textColor = getTabbarModel().getTextColor() != null ? getTabbarModel().getTextColor() : 0;
            tabName.setTextColor(0xFF000000 | textColor);

            // set icon
            iconUrl = barItemModel.getIcon();
        }

        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        // onlineHost comes from the app's start params and decides whether the icon counts as
        // internal.
        String onlineHost = BundleUtils.getString(app.getStartParams(), "onlineHost");
        if (ResourceUtils.getResourceType(iconUrl, onlineHost) != ResourceUtils.ResourceType.INTERNAL) {
            RVProxy.get(IImageProxy.class).setImageUrl(tabImage, iconUrl, null);
        } else {
            String fullUrl;
            // A relative internal path is joined onto onlineHost. A path that already starts with
            // onlineHost is used unchanged.
            if (!iconUrl.startsWith(onlineHost)) {
                fullUrl = FileUtils.combinePath(onlineHost, iconUrl);
            } else {
                fullUrl = iconUrl;
            }
            // load returns the Resource directly, so the bytes are read and decoded on the calling
            // thread.
            ResourceLoadPoint resourceLoadPoint = ExtensionPoint.as(ResourceLoadPoint.class).node(getApp()).create();
            Resource resource = resourceLoadPoint.load(ResourceLoadContext.newBuilder()
                    .originUrl(fullUrl).build());
            if (null == resource) {
                // If nothing could be loaded, the old image is kept.
                return;
            }
            byte[] data = resource.getBytes();

            // BitmapFactory returns null for bytes it cannot decode, which clears the image.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            tabImage.setImageBitmap(bitmap);
        }
    }

    /**
     * 展示 TAB
     */
    @Override
    public void show(Page page, Animation animation) {
        // The superclass is always told to show. The early return only stops the animation from
        // restarting on a bar that is already visible.
        super.show(page, animation);

        // if it has shown, return at once
        if (tabLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        if (animation != null) {
            // The bar is made visible before the animation starts so the animation can be seen.
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.clearAnimation();
            tabLayout.startAnimation(animation);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏 TAB
     */
    @Override
    public void hide(Animation animation) {
        // With an animation, the bar stays visible until onAnimationEnd and only then becomes
        // GONE. The listener set here replaces any listener already on the passed animation.
        super.hide(animation);

        if (tabLayout.getVisibility() == View.GONE) {
            return;
        }

        if (animation != null) {
            tabLayout.clearAnimation();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tabLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            tabLayout.startAnimation(animation);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 将 TAB 赋予标记：文字为空时展示红点，为 0 时隐藏红点，否则展示数字
     */
    @Override
    public void setTabBarBadge(int position, TabBarBadgeModel tabBarBadgeModel) {
        // Empty badge text shows a dot and "0" hides the badge. Any other integer goes to
        // setBadgeNumber, so "5" shows 5, "120" shows "99+", and "-3" hides the badge. Non-numeric
        // text throws NumberFormatException, which is caught and logged, and the badge is left
        // unchanged. An unknown position does nothing.
        TriverTabLayout.Tab tab = tabLayout.getTabAt(position);
        if (null != tab) {
            String badgeNumber = tabBarBadgeModel.getBadgeText();
            if (TextUtils.isEmpty(badgeNumber)) {
                showTabDot(position);
                return;
            }
            try {
                int number = Integer.parseInt(badgeNumber);
                if (0 == number) {
                    hideTabDot(position);
                    return;
                }

                TextView badgeView = (TextView) tab.getCustomView().findViewById(R.id.triver_message_view);
                setBadgeNumber(badgeView, number);
            } catch (Exception e) {
                RVLogger.e("TriverTabBar", "setTabBarBadge error", e);
            }

        }
    }

    /**
     * 移除 TAB 红点或者标记
     */
    @Override
    public void removeTabBarBadge(int position) {
        // The dot and the number share one message view, so passing 0 hides whichever of them is
        // showing.
        TriverTabLayout.Tab tab = tabLayout.getTabAt(position);
        if (null != tab) {
            TextView badgeView = (TextView) tab.getCustomView().findViewById(R.id.triver_message_view);
            setBadgeNumber(badgeView, 0);
        }
    }

    /**
     * 给 TAB 设置文字、图片、文字颜色、选中颜色属性
     */
    @Override
    public void setTabItem(int index, TabBarItemModel kvp) {
        super.setTabItem(index, kvp);
        // need to set properties for real tab item model
        TriverTabLayout.Tab tab = tabLayout.getTabAt(index);
        // An index with no tab in the layout leaves only the superclass change in place.
        if (tab != null) {
            // The stored model below only takes kvp's non-empty fields; the view is then refreshed
            // from it, and its selected state comes from comparing with selectedTab.
            // index must also be valid for the model's item list.
            TabBarItemModel itemModel = getTabbarModel().getItems().get(index);

            if (!TextUtils.isEmpty(kvp.getName())) {
                itemModel.setName(kvp.getName());
            }

            if (!TextUtils.isEmpty(kvp.getIcon())) {
                itemModel.setIcon(kvp.getIcon());
            }

            if (!TextUtils.isEmpty(kvp.getActiveIcon())) {
                itemModel.setActiveIcon(kvp.getActiveIcon());
            }

            if (!TextUtils.isEmpty(kvp.getUrl())) {
                itemModel.setUrl(kvp.getUrl());
            }

            if (!TextUtils.isEmpty(kvp.getTag())) {
                itemModel.setTag(kvp.getTag());
            }

            if (!TextUtils.isEmpty(kvp.getLaunchParamsTag())) {
                itemModel.setLaunchParamsTag(kvp.getLaunchParamsTag());
            }

            updateTabItem(tab, itemModel, tab == selectedTab);
            // The merged model becomes the tab's tag, so later switches read the updated URL and
            // fields.
            tab.setTag(itemModel);
        }
    }

    /**
     * 清空所有 TAB
     */
    @Override
    public void reset() {
        super.reset();
        tabLayout.removeAllTabs();
        // Cleared so the next onSwitchTab does not try to restyle a tab that has been removed.
        selectedTab = null;
    }

    /**
     * 展示指定 position 位置的 TAB
     */
    @Override
    protected void onSwitchTab(int index, int source) {
        // The tab at the index must exist, because getTag is called on it without a null check. A
        // tab without a model is skipped.
        super.onSwitchTab(index, source);
        TriverTabLayout.Tab tab = tabLayout.getTabAt(index);
        TabBarItemModel newSelectedItem = (TabBarItemModel) tab.getTag();
        if (newSelectedItem == null) {
            return;
        }

        // The new tab is drawn selected before the old one is drawn unselected. A switch to the
        // tab that is already selected changes no styling.
        if (tab != selectedTab) {
            updateTabItem(tab, newSelectedItem, true);
            if (selectedTab != null) {
                TabBarItemModel lastSelectedItem = (TabBarItemModel) selectedTab.getTag();
                updateTabItem(selectedTab, lastSelectedItem, false);
            }
        }

        selectedTab = tab;
    }

    /**
     * 切换 TAB；若 PushPagePoint 已处理则返回 false
     */
    @Override
    public boolean switchTab(int index, int source) {
        // If PushPagePoint handles the tab's URL, this returns false without calling the
        // superclass, so onSwitchTab and the selection do not change. A missing tab or model goes
        // straight to the superclass.
        TriverTabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            TabBarItemModel item = (TabBarItemModel) tab.getTag();
            if (item != null) {
                PushPagePoint pushPagePoint = ExtensionPoint.as(PushPagePoint.class).create();
                if (pushPagePoint.switchTab(new AppNavigator(app), appendPageParam(app, item.getUrl()))) {
                    return false;
                }
            }
        }
        return super.switchTab(index, source);

    }

    /**
     * With a non-empty "ori_url" start param, the result is ori_url with a "page" query parameter
     * set to the fragment of the tab URL. For example, a url ending in "#pages/b/b" puts
     * "pages/b/b" (encoded) into "page" on ori_url. Otherwise the tab URL is returned unchanged.
     */
    private String appendPageParam(App app, String url) {
        String pageParam = "page";
        if (app.getStartParams() != null) {
            String oriUrl = app.getStartParams().getString("ori_url");
            if (!TextUtils.isEmpty(oriUrl)) {
                Uri tmpUri = Uri.parse(url);
                String tmpPage = tmpUri.getFragment();
                Uri uri = Uri.parse(oriUrl);
                Uri.Builder builder = uri.buildUpon();
                return builder.appendQueryParameter(pageParam, tmpPage).build().toString();
            }
        }
        return url;
    }

    /**
     * 展示小红点
     *
     * @param index TAB 的位置
     */
    public void showTabDot(int index) {
        // Uses the same message view as the number badge, so the dot replaces any number that is
        // showing. The tab must have a custom view.
        TriverTabLayout.Tab tab = tabLayout.getTabAt(index);
        if (null != tab) {
            TextView unreadMsgView = (TextView) tab.getCustomView().findViewById(R.id.triver_message_view);
            setBadgeDot(unreadMsgView, true);
        }
    }

    /**
     * 隐藏小红点
     *
     * @param index TAB 的位置
     */
    public void hideTabDot(int index) {
        // Hides the shared message view, which also removes a number badge.
        TriverTabLayout.Tab tab = tabLayout.getTabAt(index);
        if (null != tab) {
            TextView unreadMsgView = (TextView) tab.getCustomView().findViewById(R.id.triver_message_view);
            setBadgeDot(unreadMsgView, false);
        }
    }

    /**
     * change tab styles, includes text color, selectedColor and background color
     *
     * @param newTabBar       new tabbar model
     */
    @Override
    public void changeTabBarStyle(TabBarModel newTabBar, Integer index) {
        // index is only passed on to the superclass. Null text or selected colors default to 0,
        // which applyColors draws as opaque black.
        super.changeTabBarStyle(newTabBar, index);
        int textColor = newTabBar.getTextColor() != null ? newTabBar.getTextColor() : 0;
        int selectedColor = newTabBar.getSelectedColor() != null ? newTabBar.getSelectedColor() : 0;
        long backgroundColor = newTabBar.getBackgroundColor();
        applyColors(textColor, selectedColor, backgroundColor);
    }

    /**
     * The background is normalized and the translucency flag is set the same way as in create.
     * Only the label colors change here, and icons keep their current images.
     */
    private void applyColors(int textColor, int selectedColor, long backgroundColor) {
        backgroundColor = backgroundColor > 0x00FFFFFF ? backgroundColor : 0xFF000000 | backgroundColor;
        final int alpha = Color.alpha((int) backgroundColor);
        if (alpha != 255) {
            ((TriverAppContext) appContext).setTabBarTranslucent(true);
        } else {
            ((TriverAppContext) appContext).setTabBarTranslucent(false);
        }
        tabLayout.setBackgroundColor((int) backgroundColor);
        int tabCount = tabLayout.getTabCount();
        TriverTabLayout.Tab tab;
        for (int i = 0; i < tabCount; i++) {
            tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Whether a tab counts as selected is decided by identity with selectedTab, so
                // after reset no tab gets the selected color.
                if (tab == selectedTab) {
                    TextView tabName = (TextView) tab.getCustomView().findViewById(R.id.triver_tab_name);
                    tabName.setTextColor(0xFF000000 | selectedColor);
                } else {
                    TextView tabName = (TextView) tab.getCustomView().findViewById(R.id.triver_tab_name);
                    tabName.setTextColor(0xFF000000 | textColor);
                }
            }
        }
    }

    /**
     * 设置文字标记
     */
    private void setBadgeNumber(TextView view, int number) {
        // Ranges: 0 or less hides the view, 1 to 99 shows the digits, and above 99 shows "99+".
        // The layout params must be MarginLayoutParams or the cast throws.
        if (number <= 0) {
            // remove number badge if number is nonpositive
            view.setText("");
            view.setBackgroundResource(0);

            view.setVisibility(View.GONE);
        } else if (number <= 99) {
            view.setText(number + "");
            view.setBackgroundResource(R.drawable.triver_tabbar_message_more_bg);

            view.setVisibility(View.VISIBLE);

            // The height is fixed at 16dp while the width wraps the content, so "99+" draws wider
            // than "7".
            int mW = CommonUtils.dp2px(16);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            params.height = mW;

            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        } else {
            view.setText("99+");
            view.setBackgroundResource(R.drawable.triver_tabbar_message_more_bg);

            view.setVisibility(View.VISIBLE);

            int mW = CommonUtils.dp2px(16);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            params.height = mW;

            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        }
    }

    /**
     * 设置TAB红点
     */
    private void setBadgeDot(TextView view, boolean show) {
        if (show) {
            // The dot is an 8dp square with no text.
            int mW = CommonUtils.dp2px(8);
            int mH = mW;
            view.setText("");
            view.setBackgroundResource(R.drawable.triver_tabbar_message_dot_bg);
            view.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.height = mH;
            params.width = mW;
            view.setLayoutParams(params);
        } else {
            view.setText("");
            view.setBackgroundResource(0);
            view.setVisibility(View.GONE);
        }
    }
}

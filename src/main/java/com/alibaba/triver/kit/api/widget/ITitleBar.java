/*
 * Methods returning boolean change the bar, while getBarHeight, getTitleColor, getContentView and
 * getDivider read from it, and getAction finds an action by its class. Several calls come in pairs
 * that take the same thing in two forms, such as an icon as a Drawable or as a url string, or a
 * background as a colour string, a Drawable or a url.
 */
package com.alibaba.triver.kit.api.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;

import java.util.Map;

/**
 * A page's title bar as the container drives it: buttons, title, style, background and
 * visibility. The boolean methods return whether the bar handled the call.
 */
public interface ITitleBar {
    <T> T getAction(Class<T> actionClass);

    View getContentView();

    View getDivider();

    /**
     * The two addLeftButton overloads differ only in how the icon is given: a Drawable or a url
     * string; addRightButton does the same.
     */
    boolean addLeftButton(Drawable drawable, View.OnClickListener listener);

    boolean addLeftButton(String url, View.OnClickListener listener);

    boolean addLeftText(String text, View.OnClickListener listener);

    boolean addRightButton(Drawable drawable, View.OnClickListener listener);

    boolean addRightButton(String url, View.OnClickListener listener);

    /**
     * This overload takes a map of options where the other takes a click listener.
     */
    boolean addRightText(String text, Map<String, Object> params);

    boolean addRightText(String text, View.OnClickListener listener);

    boolean hideBackButton();

    boolean hideBackHome();

    boolean hideShareMenu();

    /**
     * The animation type sets how the bar leaves; showTitleBar takes the same type for how it
     * enters.
     */
    boolean hideTitleBar(NavigatorBarAnimType animationType);

    boolean isTranslucent();

    boolean setAlpha(int alpha);

    boolean setBackButton(String backIcon);

    boolean setBorderBottomColor(String bottomColor);

    boolean setLogo(Drawable drawable);

    boolean setLogo(String url);

    boolean setStyle(String style);

    /**
     * The two setTitle overloads differ only in the third argument, an icon Drawable or an icon
     * path, and both also take iconUrl.
     */
    boolean setTitle(String title, String subTitle, Drawable icon, String iconUrl);

    boolean setTitle(String title, String subTitle, String iconPath, String iconUrl);

    boolean setTranslucent(boolean translucent);

    boolean showBackButton();

    boolean showBackToHomepage();

    boolean showTitleBar(NavigatorBarAnimType animationType);

    int getBarHeight();

    /**
     * A long, matching IAppNameAction.getTitleColor.
     */
    long getTitleColor();

    void attachPage(Page page);

    void clearBottomButtons();

    void clearCenterButtons();

    void clearLeftButtons();

    void clearRightButtons();

    void enableFavor();

    void onDestroy();

    void onHide();

    void onShow();

    void removeAction(Action action);

    void reset();

    void resetBackground();

    void resetTitle(Page page);

    /**
     * The background can be set from a colour string, a Drawable or a url.
     */
    void setTitleBarBgColor(String bgColor);

    void setTitleBarBgDrawable(Drawable drawable);

    void setTitleBarBgDrawable(String url);
}

/*
 * Actions are added to a left, right, center or bottom slot, each with its own clear method, and
 * can be found by class through getAction or listed through getActions.
 */
package com.alibaba.triver.kit.api.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;

import java.util.List;

/**
 * The view of a title bar: holds the actions in their places and draws the bar.
 */
public interface ITitleView {
    Drawable getContentBgDrawable();

    void clearLeftActions();

    void addLeftAction(Action action);

    void clearRightActions();

    void addRightAction(Action action);

    void clearBottomAction();

    void addBottomAction(Action action);

    void clearCenterActions();

    /**
     * Only the center slot takes an extra flag when an action is added.
     */
    void addCenterAction(Action action, int centerViewShownFlag);

    void removeAction(Action action);

    void setTitleBarBgDrawable(Drawable drawable);

    /**
     * The colour is an int here, while ITitleBar.setTitleBarBgColor takes a String.
     */
    void setTitleBarBgColor(int color);

    void setLogo(String logo);

    void setTitle(String title);

    void showTitleBar(NavigatorBarAnimType animType);

    void hideTitleBar(NavigatorBarAnimType animType);

    void setStyle(String style);

    void attachPage(Page page);

    <T> T getAction(Class<T> tClass);

    List<Action> getActions();

    View getContentView();
}

/*
 * Builds a minimal title bar around a TRiverTitleView. The constructor adds a close action on the
 * right and a loading action at the bottom, and wires the close click to finish the hosting
 * Activity. Only the logo setters, the clear and lookup methods, resetTitle and getContentView act
 * on the view, and attachPage just stores the page. The rest do nothing or return false, zero or
 * null. resetTitle empties all four action slots, reinstalls the defaults and then stores the new
 * page.
 */
package com.alibaba.triver.open.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.ITitleBar;

import java.util.Map;

public class TRiverTitleBar implements ITitleBar {

    protected Context context;
    /**
     * The single view this bar manages and returns from getContentView; it is assigned once in the
     * constructor and not reassigned in this class.
     */
    protected TRiverTitleView titleView;
    private Page        page;

    /**
     * initActions must run after titleView is assigned, because it adds actions to that view.
     */
    public TRiverTitleBar(Context context) {
        this.context = context;
        this.titleView = new TRiverTitleView(this.context);
        initActions();
    }

    @Override
    public void attachPage(Page page) {
        this.page = page;
    }

    /**
     * Called from the constructor and again from resetTitle. It only adds actions and never
     * removes any, so callers clear the slots first, as resetTitle does.
     */
    protected void initActions() {
        titleView.addRightAction(new CloseAction());
        titleView.addBottomAction(new TRiverLoadingAction());
        
        // The cast assumes the title view was created with an Activity context; with any other
        // context the click throws ClassCastException.
        titleView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)view.getContext()).finish();
            }
        });
    }

    @Override
    public boolean showTitleBar(NavigatorBarAnimType animationType) {
        // Showing and hiding the bar is not handled here; the call returns false and changes
        // nothing.
        return false;
    }

    @Override
    public boolean hideTitleBar(NavigatorBarAnimType animationType) {
        return false;
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public boolean hideBackButton() {
        return false;
    }

    @Override
    public boolean showBackToHomepage() {
        return false;
    }

    @Override
    public boolean hideBackHome() {
        return false;
    }

    @Override
    public void enableFavor() {

    }

    @Override
    public boolean hideShareMenu() {
        return false;
    }

    @Override
    public void setTitleBarBgColor(String bgColor) {

    }

    @Override
    public void setTitleBarBgDrawable(String url) {

    }

    @Override
    public void setTitleBarBgDrawable(Drawable drawable) {

    }

    @Override
    public boolean setAlpha(int alpha) {
        return false;
    }

    @Override
    public boolean setBackButton(String backIcon) {
        return false;
    }

    @Override
    public boolean setBorderBottomColor(String bottomColor) {
        return false;
    }

    @Override
    public boolean addLeftButton(Drawable drawable, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addLeftButton(String url, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addLeftText(String text, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addRightButton(Drawable drawable, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addRightButton(String url, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addRightText(String text, View.OnClickListener listener) {
        return false;
    }

    @Override
    public boolean addRightText(String text, Map<String, Object> params) {
        return false;
    }

    @Override
    public boolean setLogo(String url) {
        // The two logo setters are the only appearance setters here that change the view, and both
        // report true.
        titleView.setLogo(url);
        return true;
    }

    @Override
    public boolean setLogo(Drawable drawable) {
        titleView.setLogo(drawable);
        return true;
    }

    @Override
    public void onShow() {

    }

    @Override
    public boolean setTranslucent(boolean translucent) {
        return false;
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean setTitle(String title, String subTitle, String iconPath, String iconUrl) {
        return false;
    }

    @Override
    public boolean setTitle(String title, String subTitle, Drawable icon, String iconUrl) {
        return false;
    }

    @Override
    public int getBarHeight() {
        // Reports zero height regardless of the title view's measured size.
        return 0;
    }

    @Override
    public boolean setStyle(String style) {
        return false;
    }

    @Override
    public View getContentView() {
        // The title view is handed out directly, with no wrapping container.
        return titleView;
    }

    @Override
    public View getDivider() {
        return null;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public long getTitleColor() {
        return 0;
    }

    @Override
    public void resetBackground() {

    }

    @Override
    public void clearLeftButtons() {
        // The field is read into a local once, so the null check and the call use the same
        // reference; when it is null the call is skipped.
        TRiverTitleView titleView = this.titleView;
        if (titleView != null) {
            titleView.clearLeftActions();
        }
    }

    @Override
    public void clearRightButtons() {
        TRiverTitleView titleView = this.titleView;
        if (titleView != null) {
            titleView.clearRightActions();
        }
    }

    @Override
    public void clearCenterButtons() {
        TRiverTitleView titleView = this.titleView;
        if (titleView != null) {
            titleView.clearCenterActions();
        }
    }

    @Override
    public void clearBottomButtons() {
        TRiverTitleView titleView = this.titleView;
        if (titleView != null) {
            titleView.clearBottomAction();
        }
    }

    @Override
    public void resetTitle(Page page) {
        // Clearing every slot first means initActions adds the close and loading actions into
        // empty slots and re-registers the close listener; the page is stored last.
        clearBottomButtons();
        clearCenterButtons();
        clearLeftButtons();
        clearRightButtons();
        initActions();
        attachPage(page);
    }

    @Override
    public <T> T getAction(Class<T> actionClass) {
        TRiverTitleView titleView = this.titleView;
        if (titleView != null) {
            // Returns whatever the title view finds for the class, or null when there is no title
            // view.
            return titleView.getAction(actionClass);
        }
        return null;
    }

    @Override
    public void removeAction(Action action) {
        TRiverTitleView titleView = this.titleView;
        if (titleView != null) {
            titleView.removeAction(action);
        }
    }
}

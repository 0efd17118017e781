package com.alibaba.triver.kit.api.widget;

import android.content.Context;
import android.view.View;

import com.alibaba.triver.kit.api.Page;

/**
 * One element of the title bar (back button, app name, logo...). The title view places it by
 * location: 0 left, 1 right, 2 center, 3 bottom.
 */
public abstract class Action {

    public int location;

    public abstract View getView(Context context);

    /**
     * Every hook is a no-op here; subclasses override only what they need.
     */
    public void setStyle(String style) {
    }

    public void attatchPage(Page page) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onDestroy() {
    }

    protected boolean isDark(String style) {
        // Only "dark" counts as dark; null or any other style is light.
        return "dark".equals(style);
    }
}

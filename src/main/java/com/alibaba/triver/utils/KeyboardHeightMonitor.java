/*
 * Registers itself on the decor view's tree observer when built. On each global layout, it takes
 * the keyboard height as the root view's height minus the bottom of the window's visible frame. It
 * reports a show when that height passes the threshold, another show whenever the height changes
 * while shown, and one hide when it drops back. close unregisters the monitor and drops the
 * listener.
 */
package com.alibaba.triver.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's visible frame and reports the soft keyboard showing (with its height in
 * px) and hiding. The keyboard counts as shown when it covers more than 15% of the root view.
 */
public class KeyboardHeightMonitor implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardHeightListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    private View rootView;
    private KeyboardHeightListener listener;
    private boolean shown;
    private int lastHeight;

    public KeyboardHeightMonitor(Activity activity) {
        // Without an activity or a window, rootView stays null and every layout callback returns
        // at once.
        if (activity != null && activity.getWindow() != null) {
            rootView = activity.getWindow().getDecorView();
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyboardHeightListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (rootView == null) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = rootView.getRootView().getHeight();
        if (rootHeight <= 0) {
            return;
        }
        // Example: a root of 2000 px and a visible bottom of 1300 give 700, above the 300 px
        // threshold, so the keyboard counts as shown.
        int keyboardHeight = rootHeight - visible.bottom;
        boolean nowShown = keyboardHeight > rootHeight * 0.15;
        KeyboardHeightListener l = listener;
        // A new height while shown, such as a taller keyboard, is reported as another show.
        if (nowShown && (!shown || keyboardHeight != lastHeight)) {
            shown = true;
            lastHeight = keyboardHeight;
            if (l != null) {
                l.onKeyboardShown(keyboardHeight);
            }
        } else if (!nowShown && shown) {
            shown = false;
            lastHeight = 0;
            if (l != null) {
                // The hide reports 0 and resets lastHeight, so the next show is reported whatever
                // its height.
                l.onKeyboardHidden(0);
            }
        }
    }

    /**
     * Stops watching; no callback follows.
     */
    public void close() {
        listener = null;
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rootView = null;
        }
    }
}

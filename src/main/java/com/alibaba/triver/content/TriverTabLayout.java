/*
 * Lays out the tabs as a horizontal row, with one FrameLayout per Tab wrapping that tab's custom
 * view. The tabs list holds the tabs in the same order as the child views, and updatePositions
 * rewrites each Tab's position after every insert or removal. A click on a tab's frame goes to
 * selectTab, which updates selectedTab and notifies a snapshot of the listeners. dispatchDraw
 * paints the indicator under the frame of selectedTab in a fixed orange.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar's row of tabs: each tab is a custom view sharing the width equally. Tapping a tab
 * selects it; listeners hear the selection (onTabReselected for the tab already selected). An
 * indicator line of the given height is drawn under the selected tab; 0 draws none.
 */
public class TriverTabLayout extends LinearLayout {

    public interface TabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * Tabs must come from newTab, which links them to this layout. A tab's frame exists only after
     * addTab; until then setCustomView just stores the view.
     */
    public static class Tab {
        private Object tag;
        private View customView;
        /**
         * It is -1 until the tab is added and again after it is removed.
         */
        private int position = -1;
        private TriverTabLayout parent;
        private FrameLayout view;

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        /**
         * Once the tab is added, the new view replaces the old one in the frame, and null leaves
         * the frame empty.
         */
        public Tab setCustomView(View view) {
            this.customView = view;
            if (this.view != null) {
                this.view.removeAllViews();
                if (view != null) {
                    attachCustomView();
                }
            }
            return this;
        }

        public View getCustomView() {
            return customView;
        }

        public int getPosition() {
            return position;
        }

        private void attachCustomView() {
            // The view is detached from any old parent first, because addView throws
            // IllegalStateException for a child that already has a parent.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            view.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<TabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private int indicatorHeight;
    private Tab selectedTab;

    public TriverTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // The indicator color is fixed; no setter changes it.
        indicatorPaint.setColor(Color.parseColor("#FF5000"));
    }

    public void setSelectedTabIndicatorHeight(int height) {
        this.indicatorHeight = height;
        invalidate();
    }

    public void addOnTabSelectedListener(TabSelectedListener listener) {
        // Null and duplicate listeners are ignored, so a listener is called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(TabSelectedListener listener) {
        listeners.remove(listener);
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        return tab;
    }

    public void addTab(final Tab tab, int position, boolean setSelected) {
        // Only a tab created by this layout's newTab may be added.
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TriverTabLayout.");
        }
        // Out-of-range positions are clamped: -3 becomes 0, and 10 with two tabs becomes 2, which
        // appends.
        position = Math.max(0, Math.min(position, tabs.size()));
        tab.view = new FrameLayout(getContext());
        if (tab.customView != null) {
            tab.attachCustomView();
        }
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab);
            }
        });
        // The tab and its frame go in at the same index, which keeps the list index equal to the
        // child index.
        tabs.add(position, tab);
        addView(tab.view, position, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        updatePositions();
        if (setSelected) {
            // Selecting through addTab notifies listeners as a tap would.
            selectTab(tab);
        }
    }

    public void removeTabAt(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        Tab tab = tabs.remove(position);
        removeView(tab.view);
        tab.position = -1;
        // Removing the selected tab clears the selection without notifying listeners, and no other
        // tab is selected in its place.
        if (tab == selectedTab) {
            selectedTab = null;
        }
        updatePositions();
    }

    /**
     * Clears everything without calling any listener.
     */
    public void removeAllTabs() {
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        removeAllViews();
        selectedTab = null;
        invalidate();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    private void updatePositions() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).position = i;
        }
        // Repaints so the indicator follows its tab's new place.
        invalidate();
    }

    private void selectTab(Tab tab) {
        // Iterating a copy lets listeners add or remove listeners during a callback without a
        // ConcurrentModificationException.
        List<TabSelectedListener> current = new ArrayList<>(listeners);
        // A tap on the selected tab only sends onTabReselected; the selection does not change.
        if (tab == selectedTab) {
            for (TabSelectedListener listener : current) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab previous = selectedTab;
        // The new tab is stored before the callbacks, so listeners see it as selected; each
        // listener then hears onTabUnselected for the old tab before any listener hears
        // onTabSelected.
        selectedTab = tab;
        invalidate();
        if (previous != null) {
            for (TabSelectedListener listener : current) {
                listener.onTabUnselected(previous);
            }
        }
        for (TabSelectedListener listener : current) {
            listener.onTabSelected(tab);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The bar spans the selected frame's width at the bottom edge: a 40 px tall layout with a
        // 4 px indicator fills y from 36 to 40.
        if (indicatorHeight > 0 && selectedTab != null && selectedTab.view != null) {
            View view = selectedTab.view;
            canvas.drawRect(view.getLeft(), getHeight() - indicatorHeight, view.getRight(), getHeight(), indicatorPaint);
        }
    }
}

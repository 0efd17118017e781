/*
 * Navigation bar container: a vertical LinearLayout holding a title bar with left, center and
 * right panels, and a bottom panel below it. Every mounted Action is kept in one list and tagged
 * with its location (0 left, 1 right, 2 center, 3 bottom), which the clear methods use to drop
 * only one panel's entries. Setters for title, logo, background and listeners are broadcast to
 * each listed action that implements the matching capability interface, so they reach only actions
 * added before the call. The current style is remembered and applied to actions added later and
 * again on showActions.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.ITitleView;
import com.alibaba.triver.kit.api.widget.action.IAppLogoAction;
import com.alibaba.triver.kit.api.widget.action.IAppNameAction;
import com.alibaba.triver.kit.api.widget.action.IBackableAction;
import com.alibaba.triver.kit.api.widget.action.IBackgroundAction;
import com.alibaba.triver.kit.api.widget.action.ICloseableAction;

import java.util.ArrayList;
import java.util.List;

public class TRiverTitleView extends LinearLayout implements ITitleView {

    private ViewGroup titleBar;

    private ViewGroup bottomPanel;

    /**
     * the titleBar can mount multi ViewTitleAction
     */
    private List<Action> actions = new ArrayList<>();

    /**
     * Last style passed to setStyle; while it is empty or null, the add methods leave an action's
     * own style untouched.
     */
    protected String style;

    private Context context;
    private LinearLayout rightPanel;
    private LinearLayout leftPanel;
    private LinearLayout centerPanel;
    private Drawable bgDrawable;
    /**
     * Drawable alpha from 0 to 255, starting fully opaque; applied to each background drawable set
     * afterwards.
     */
    private int alpha = 255;

    public TRiverTitleView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TRiverTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TRiverTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setId(R.id.triver_title_bar_view);
        setOrientation(VERTICAL);
        setBackgroundResource(android.R.color.white);
        // Both layouts are inflated into this vertical view in order, so the title bar sits above
        // the bottom panel.
        inflate(getContext(), R.layout.triver_navigationbar, this);
        titleBar = (ViewGroup) findViewById(R.id.titlebar);

        inflate(getContext(), R.layout.triver_navigatorbar_bottom, this);
        bottomPanel = (ViewGroup) findViewById(R.id.titleBarBottom);

        ViewGroup.LayoutParams barParam = titleBar.getLayoutParams();
        // No app is known yet, so the proxy gets null; attachPage recomputes the height for the
        // page's app.
        barParam.height = RVProxy.get(IPageLoadProxy.class).getDefaultTitleBarHeight(getContext(), null);
        titleBar.setLayoutParams(barParam);

        // set padding for status bar
        int statusBarHeight = CommonUtils.getStatusBarHeight(getContext());
        int padding = 0;
        padding += statusBarHeight;
        // When this value reads "1", the top padding shrinks by 3 dp: if dip2px turns 3 dp into 9
        // px, a 72 px status bar gives 63 px.
        String paddingOffset = CommonUtils.get("ro.miui.notch");
        int paddingOffsetInDip = 3;
        boolean paddingOffsetEnable = "1".equals(paddingOffset);
        if (paddingOffsetEnable) {
            padding -= CommonUtils.dip2px(getContext(), paddingOffsetInDip);
        }
        // Only the top padding is computed; left is kept, and right and bottom are set to zero.
        titleBar.setPadding(titleBar.getPaddingLeft(), padding, 0, 0);

        rightPanel = (LinearLayout) findViewById(R.id.right_panel);
        leftPanel = (LinearLayout) findViewById(R.id.left_panel);
        centerPanel = (LinearLayout) findViewById(R.id.center_panel);
    }

    @Override
    public Drawable getContentBgDrawable() {
        return bgDrawable;
    }

    /**
     * Changes the alpha of the background already installed and of any set later; with no
     * background yet, the value is only stored.
     */
    public void setTitleBarAlpha(int alpha) {
        this.alpha = alpha;
        if (bgDrawable != null) {
            bgDrawable.setAlpha(this.alpha);
        }
    }

    @Override
    public void clearLeftActions() {
        leftPanel.removeAllViews();

        // location 0: left
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).location == 0) {
                actions.remove(i);
            }
        }
    }

    @Override
    public void addLeftAction(Action action) {
        // A null action is ignored; each new left action is appended after the existing ones.
        if (action != null) {
            action.location = 0;
            actions.add(action);
            leftPanel.addView(action.getView(getContext()));
            if (!TextUtils.isEmpty(style)) {
                action.setStyle(style);
            }
        }
    }

    @Override
    public void clearRightActions() {
        rightPanel.removeAllViews();

        // location 1: right
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).location == 1) {
                actions.remove(i);
            }
        }
    }

    @Override
    public void addRightAction(Action action) {
        if (action != null) {
            actions.add(action);
            action.location = 1;
            // Index 0 puts each new right action first: adding A then B shows B to the left of A.
            rightPanel.addView(action.getView(getContext()), 0);
            if (!TextUtils.isEmpty(style)) {
                action.setStyle(style);
            }
        }
    }

    @Override
    public void clearBottomAction() {
        bottomPanel.removeAllViews();

        // location 3: bottom
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).location == 3) {
                actions.remove(i);
            }
        }
    }

    @Override
    public void addBottomAction(Action action) {
        if (action != null) {
            action.location = 3;
            bottomPanel.addView(action.getView(getContext()));
            actions.add(action);
            if (!TextUtils.isEmpty(style)) {
                action.setStyle(style);
            }
        }
    }

    @Override
    public void clearCenterActions() {
        // location 2: center
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).location == 2) {
                actions.remove(i);
            }
        }
        centerPanel.removeAllViews();
    }

    @Override
    public void addCenterAction(Action action, int centerViewShownFlag) {
        // The action must be non-null, since its view is fetched first; the location tag and list
        // entry follow.
        centerPanel.addView(action.getView(getContext()));
        if (!TextUtils.isEmpty(style)) {
            action.setStyle(style);
        }
        action.location = 2;
        actions.add(action);
    }

    @Override
    public void removeAction(Action action) {
        if (action == null) {
            return;
        }
        actions.remove(action);
        // Relies on getView returning the view added earlier, as the actions here do after their
        // first call; removeView leaves panels that do not contain it unchanged.
        View v = action.getView(getContext());
        centerPanel.removeView(v);
        leftPanel.removeView(v);
        rightPanel.removeView(v);
    }

    @Override
    public void setTitleBarBgDrawable(Drawable drawable) {
        // The stored alpha is applied before installing, so a new background keeps the bar's
        // transparency; null clears the background but is still forwarded to background-aware
        // actions.
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        this.bgDrawable = drawable;
        titleBar.setBackground(drawable);

        for (Action action : actions) {
            if (action instanceof IBackgroundAction) {
                ((IBackgroundAction) action).setTitleBarBgDrawable(drawable);
            }
        }
    }

    @Override
    public void setTitleBarBgColor(int color) {

        // Builds a new ColorDrawable and then follows the same steps as setTitleBarBgDrawable.
        ColorDrawable colorDrawable = new ColorDrawable(color);
        colorDrawable.setAlpha(alpha);
        this.bgDrawable = colorDrawable;
        titleBar.setBackground(bgDrawable);

        for (Action action : actions) {
            if (action instanceof IBackgroundAction) {
                ((IBackgroundAction) action).setTitleBarBgDrawable(bgDrawable);
            }
        }
    }

    public int getBarHeight() {
        // The layout height set in initViews or attachPage, not a measured height.
        return titleBar.getLayoutParams().height;
    }

    @Override
    public void setLogo(String logo) {
        for (Action action : actions) {
            if (action instanceof IAppLogoAction) {
                ((IAppLogoAction) action).setLogo(logo);
            }
        }
    }

    public void setLogo(Drawable logo) {
        for (Action action : actions) {
            if (action instanceof IAppLogoAction) {
                ((IAppLogoAction) action).setLogo(logo);
            }
        }
    }

    @Override
    public void setTitle(String title) {
        for (Action action : actions) {
            if (action instanceof IAppNameAction) {
                ((IAppNameAction) action).setName(title);
            }
        }
    }

    @Override
    public void showTitleBar(NavigatorBarAnimType animType) {
    }

    @Override
    public void hideTitleBar(NavigatorBarAnimType animType) {
    }

    public void setOnBackClickListener(OnClickListener listener) {
        for (Action action : actions) {
            if (action instanceof IBackableAction) {
                ((IBackableAction) action).setOnBackClickListener(listener);
            }
        }
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        for (Action action : actions) {
            if (action instanceof ICloseableAction) {
                ((ICloseableAction) action).setOnCloseClickListener(listener);
            }
        }
    }

    public void showActions() {
        for (Action action : actions) {
            action.onShow();
            if (!TextUtils.isEmpty(style)) {
                action.setStyle(style);
            }
        }
    }

    public void destroyActions() {
        for (Action action : actions) {
            action.onDestroy();
        }
    }

    public void hideActions() {
        for (Action action : actions) {
            action.onHide();
        }
    }

    @Override
    public void setStyle(String style) {
        // Unlike the add methods, this forwards the style to every action even when it is empty or
        // null.
        this.style = style;
        for (Action action : actions) {
            action.setStyle(style);
        }
    }

    @Override
    public void attachPage(Page page) {
        ViewGroup.LayoutParams barParam = titleBar.getLayoutParams();
        // page must be non-null; the bar height is recomputed from its app, replacing the value
        // set in initViews.
        barParam.height = RVProxy.get(IPageLoadProxy.class).getDefaultTitleBarHeight(getContext(), page.getApp());
        titleBar.setLayoutParams(barParam);
    }

    @Override
    public <T> T getAction(Class<T> tClass) {
        for (Action action : actions) {
            // Returns the first match in insertion order, or null; the cast is unchecked, but
            // isInstance has just confirmed the type.
            if (tClass.isInstance(action)) {
                return (T) action;
            }
        }
        return null;
    }

    @Override
    public List<Action> getActions() {
        // The live list is returned, so a caller that edits it changes which actions this view
        // broadcasts to and clears.
        return actions;
    }

    @Override
    public View getContentView() {
        return this;
    }

}

/*
 * Provides a title bar that can be made transparent: a TRiverTitleView holding a back action and
 * an app-name action, wrapped in a FrameLayout that getContentView returns. attachPage hands the
 * page to every action, then applies the page's window settings in order: back handling, app name
 * and logo, text style with status bar, default title, tag, background and translucency. Most
 * later calls read the stored page, so attachPage has to run before setTranslucent, reset,
 * setTitle, resetBackground or getTransparentTitle. When translucent, the bar gets alpha zero and
 * the container gets a background drawable chosen by the text style.
 */
package com.alibaba.triver.open.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.NavigatorBarAnimType;
import com.alibaba.triver.kit.api.proxy.IImageProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.StatusBarUtils;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.kit.api.widget.ITransparentTitleView;

import java.util.Map;

public class TRiverTransparentTitleBar implements ITitleBar, ITransparentTitleView {

    protected Context context;
    protected TRiverTitleView titleView;
    protected Page        page;
    /**
     * Last state decided by setTranslucent and returned by isTranslucent; false until
     * setTranslucent first runs.
     */
    protected boolean     translucent;
    /**
     * Wrapper around titleView that is returned as the content view and takes the text-style
     * background while translucent.
     */
    protected FrameLayout container;

    /**
     * Actions are added before the container is built; both steps need titleView to exist already.
     */
    public TRiverTransparentTitleBar(Context context) {
        this.context = context;
        this.titleView = new TRiverTitleView(this.context);
        initActions();
        initContainer();
    }

    /**
     * Called again by resetTitle after the slots are cleared; the app name goes into the center
     * slot at index 0.
     */
    protected void initActions() {
        titleView.addLeftAction(new BackAction());
        titleView.addCenterAction(new AppNameAction(),0);
    }

    private void initContainer() {
        // An Android view may have only one parent, so the title view is detached from any earlier
        // parent before being added to the new container.
        if (titleView.getParent() != null) {
            ((ViewGroup) titleView.getParent()).removeView(titleView);
        }
        container = new FrameLayout(context);
        container.setId(R.id.triver_title_bar_view_container);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(titleView);
    }

    @Override
    public void attachPage(Page page) {
        this.page = page;
        
        // Every action receives the page before the page settings are applied, so actions that
        // read the page already have it.
        for (Action action: titleView.getActions()) {
            action.attatchPage(page);
        }

        applyPageSettings();
    }

    private void applyPageSettings() {
        // The back listener first hides the soft keyboard, ignoring any failure of that step, then
        // forwards the press to the page's app.
        titleView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Throwable e) {

                }
                page.getApp().backPressed();
            }
        });

        //set title and logo
        if (page.getApp() != null) {
            titleView.setTitle(page.getApp().getAppName());
            titleView.setLogo(page.getApp().getAppLogo());
        }
        
        {//set title style
            if (page != null && page.getWindowInfo() != null) {
                String titleStyle = page.getWindowInfo().navigationBarTextStyle;
                // A missing or empty navigationBarTextStyle counts as dark. The status bar gets
                // true for dark and false for any other value, such as light.
                if (TextUtils.isEmpty(titleStyle)) {
                    titleStyle = "dark";
                }
                StatusBarUtils.changeStyle((Activity)titleView.getContext(), "dark".equals(titleStyle));
                titleView.setStyle(titleStyle);
            } else {
                // Without window info the status bar is set as for dark text, and the view gets a
                // null style.
                StatusBarUtils.changeStyle((Activity)titleView.getContext(), true);
                titleView.setStyle(null);
            }
        }

        // A window defaultTitle replaces the app name set above; only null is tested, so an empty
        // string still replaces it.
        if (page.getWindowInfo() != null && page.getWindowInfo().defaultTitle != null) {
            titleView.setTitle(page.getWindowInfo().defaultTitle);
        }
        
        titleView.setTag(page.getWindowInfo() != null ? page.getWindowInfo().navigationBarTag : null);
        applyTitleBarBackground();
        // Translucency is applied last, after the background, using the window's translucent flag,
        // or false when there is no window info.
        setTranslucent(page.getWindowInfo() != null && page.getWindowInfo().translucent);
    }

    private void applyTitleBarBackground() {
        String bgColor = null;
        String bgUrl = null;
        if (page.getWindowInfo() != null) {
            bgColor = page.getWindowInfo().titleBarColor;
            bgUrl = page.getWindowInfo().navigationBarBackgroundBg;
        }
        // A background image URL wins over a color. With neither, bgColor stays null and
        // setTitleBarBgColor falls back to white.
        if (TextUtils.isEmpty(bgUrl)) {
            setTitleBarBgColor(bgColor);
        } else {
            setTitleBarBgDrawable(bgUrl);
        }
    }

    @Override
    public boolean showTitleBar(NavigatorBarAnimType animationType) {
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
    public boolean addRightButton(String icon, final View.OnClickListener listener) {
        
        // Wrapping lets callers pass a null listener: the click then does nothing instead of
        // throwing.
        View.OnClickListener wrappedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        };

        // Only one ImageAction is kept. The first call creates it and adds it on the right; later
        // calls pass the new icon and listener to the existing one.
        ImageAction action = titleView.getAction(ImageAction.class);
        if (action == null) {
            action = new ImageAction();
            titleView.addRightAction(action);
            action.setIconUrl(icon, wrappedListener);
        } else {
            action.setIconUrl(icon, wrappedListener);
        }
        
        return true;
    }

    @Override
    public boolean addRightButton(Drawable drawable, final View.OnClickListener listener) {
        View.OnClickListener wrappedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        };
        
        // Same single-ImageAction rule as the URL overload, using a drawable icon.
        ImageAction action = titleView.getAction(ImageAction.class);
        if (action == null) {
            action = new ImageAction();
            titleView.addRightAction(action);
            action.setIconDrawable(drawable, wrappedListener);
        } else {
            action.setIconDrawable(drawable, wrappedListener);
        }
        
        return true;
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
        // Showing, hiding and destroying are each forwarded to the title view's actions.
        titleView.showActions();
    }

    @Override
    public boolean setTranslucent(boolean translucent) {
        // Home pages take the requested value as given. Other pages end opaque only when window
        // info exists and opaque is requested. For example, a non-home page with no window info
        // asked for false still gets alpha 0, a transparent color and translucent set to true.
        if (page.isHomePage()) {
            this.translucent = translucent;
            if (translucent) {
                titleView.setBackgroundColor(Color.TRANSPARENT);
                titleView.setTitleBarAlpha(0);
            } else {
                titleView.setBackgroundResource(android.R.color.white);
                titleView.setTitleBarAlpha(255);
            }
        } else {
            if (page.getWindowInfo() != null && translucent == false) {
                titleView.setBackgroundResource(android.R.color.white);
                titleView.setTitleBarAlpha(255);
                this.translucent = false;
            } else {
                titleView.setTitleBarAlpha(0);
                titleView.setBackgroundColor(Color.TRANSPARENT);
                this.translucent = true;
            }
        }
        // An opaque result leaves the container background as it was. When translucent, the
        // background follows navigationBarTextStyle: light gets the dark drawable and, on a home
        // page with no titleBarColor or navigationBarTitleBg, a black bar color. Dark and any
        // other value get the light drawable and white.
        if (this.translucent) {
            if(page != null && page.getWindowInfo() != null && TextUtils.equals(page.getWindowInfo().navigationBarTextStyle,"light")) {
                //light
                container.setBackgroundResource(R.drawable.triver_miniapp_pri_titlebar_bg_dark);
                if(page.isHomePage() && TextUtils.isEmpty(page.getWindowInfo().titleBarColor) && TextUtils.isEmpty(page.getWindowInfo().navigationBarTitleBg)) {
                    setTitleBarBgColor("#000000");
                }
            }else if (page != null && page.getWindowInfo() != null && TextUtils.equals(page.getWindowInfo().navigationBarTextStyle,"dark")){
                //dark
                container.setBackgroundResource(R.drawable.triver_miniapp_pri_titlebar_bg_light);
                if(page.isHomePage() && TextUtils.isEmpty(page.getWindowInfo().titleBarColor) && TextUtils.isEmpty(page.getWindowInfo().navigationBarTitleBg)) {
                    setTitleBarBgColor("#FFFFFF");
                }
            } else {
                container.setBackgroundResource(R.drawable.triver_miniapp_pri_titlebar_bg_light);
                if(page.isHomePage() && page.getWindowInfo() != null && TextUtils.isEmpty(page.getWindowInfo().titleBarColor) && TextUtils.isEmpty(page.getWindowInfo().navigationBarTitleBg)) {
                    setTitleBarBgColor("#FFFFFF");
                }
            }
        }
        // Returns true for every input.
        return true;
    }

    @Override
    public boolean isTranslucent() {
        return translucent;
    }

    @Override
    public void reset() {
        applyTitleBarBackground();
        // Re-derives background and translucency from the stored page's window info, the same as
        // the last two steps of attachPage.
        setTranslucent(page.getWindowInfo() != null && page.getWindowInfo().translucent);
    }

    @Override
    public int getBarHeight() {
        return titleView.getBarHeight();
    }

    @Override
    public boolean setTitle(String title, String subTitle, String iconPath, String iconUrl) {
        // On the first tab the call is refused with false and the title is kept. Subtitle and icon
        // arguments are ignored.
        if (page.isFirstTab()) {
            return false;
        }
        titleView.setTitle(title);
        return true;
    }

    @Override
    public boolean setTitle(String title, String subTitle, Drawable icon, String iconUrl) {
        // A null title is refused before the first-tab check.
        if (title == null) {
            return false;
        }

        if (page.isFirstTab()) {
            return false;
        }
        titleView.setTitle(title);
        return true;
    }

    @Override
    public long getTitleColor() {
        // Returns the ARGB value only when the content background is a ColorDrawable, and 0
        // otherwise. The int is sign-extended to long, so opaque white 0xFFFFFFFF comes back as
        // -1.
        Drawable drawable = titleView.getContentBgDrawable();
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : 0;
    }

    @Override
    public void setTitleBarBgDrawable(Drawable drawable) {
        titleView.setTitleBarBgDrawable(drawable);
    }

    @Override
    public void setTitleBarBgDrawable(String url) {
        // The image is loaded through the registered IImageProxy. A null result leaves the current
        // background unchanged; a loaded drawable goes to the drawable overload.
        RVProxy.get(IImageProxy.class).loadImage(url, null, new IImageProxy.ImageListener() {
            @Override
            public void onImageFinish(Drawable drawable) {
                if (drawable != null) {
                    setTitleBarBgDrawable(drawable);
                }
            }
        });
    }

    @Override
    public void setTitleBarBgColor(String bgColor) {
        // Null or empty colors fall back to white before CommonUtils.parseColor parses them.
        if (TextUtils.isEmpty(bgColor)) {
            bgColor = "#FFFFFF";
        }
        titleView.setTitleBarBgColor(CommonUtils.parseColor(bgColor));
    }

    @Override
    public boolean setAlpha(int alpha) {
        // Alpha is applied only while the title view's background is a transparent ColorDrawable,
        // as setTranslucent leaves it. Otherwise nothing changes, but the call still returns true.
        if (titleView.getBackground() instanceof ColorDrawable &&
            ((ColorDrawable) titleView.getBackground()).getColor() == Color.TRANSPARENT) {
            titleView.setTitleBarAlpha(alpha);
        }
        return true;
    }

    @Override
    public boolean setStyle(String style) {
        // Unlike applyPageSettings, every style except light, including null, is passed to the
        // status bar as true.
        StatusBarUtils.changeStyle((Activity)titleView.getContext(), !"light".equals(style));
        titleView.setStyle(style);
        return true;
    }

    @Override
    public View getContentView() {
        // Hands out the container, not the title view, so callers place the wrapper that carries
        // the translucent background.
        return container;
    }

    @Override
    public View getDivider() {
        return null;
    }

    @Override
    public void onHide() {
        titleView.hideActions();
    }

    @Override
    public void onDestroy() {
        TRiverTitleView titleView = this.titleView;
        if (titleView != null) {
            titleView.destroyActions();
        }
    }

    @Override
    public void resetBackground() {
        // Re-applies only the background and leaves translucency as it is, unlike reset.
        applyTitleBarBackground();
    }

    @Override
    public void clearLeftButtons() {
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
        // Slots are cleared before initActions re-adds the back and app-name actions, then
        // attachPage gives them the new page and reapplies its settings.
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

    @Override
    public String getTransparentTitle() {
        // Reads transparentTitle from the page start params. On a home page the value always is
        // reported as auto; every other value, including null, is returned unchanged.
        String transparentTitle = BundleUtils.getString(page.getStartParams(), "transparentTitle");
        return page.isHomePage() && TextUtils.equals(transparentTitle, "always") ? "auto" : transparentTitle;
    }
}

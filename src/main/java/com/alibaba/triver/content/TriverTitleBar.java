/*
 * Wraps a title bar view supplied by IPageLoadProxy and carries out the TitleBar calls on it,
 * loading internal title icons through the resource loader. attachPage stores the page and may
 * replace the wrapped view, so it must run before setupTransparentTitle or
 * setTransparentTitle("auto"), which both read the page. In "auto" transparent mode, a scroll
 * callback adds each delta to scrolledY and maps the running total to a background alpha through
 * computeAlpha, using maxScrollHeight and alphaStep. A lock flag lets a title set with
 * isSetViewTag block later plain title updates that have no icon. onDestroy always runs on the UI
 * thread.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.engine.api.resources.ResourceLoadPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.BundleUtils;
import com.alibaba.ariver.kernel.common.utils.FileUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageLaunchContext;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.kit.api.widget.ITransparentTitleView;
import com.alibaba.triver.kit.api.widget.action.ILoadingAction;
import com.alibaba.triver.utils.ResourceUtils;

public class TriverTitleBar implements TitleBar {
    private App app;
    private ITitleBar titleBar;
    private AppNavigator appWrapper;
    /**
     * step of alpha change, default value is 1
     */
    private int alphaStep = 1;
    /**
     * Scroll distance, in the render's scroll units, at which alpha reaches its limit. It is set
     * in setupTransparentTitle.
     */
    private int maxScrollHeight;
    private int switchThemePoint;
    /**
     * Set by setTitle. Once true, plain setTitle calls without an icon and without isSetViewTag
     * are ignored.
     */
    private boolean titleLocked = false;
    /**
     * Running scroll position used by the scroll callback. It starts from the render's scroll and
     * then adds each dy.
     */
    private int scrolledY;
    private Page page;

    public TriverTitleBar(Context context, App app) {
        this.app = app;
        this.appWrapper = new AppNavigator(app);
        // Only the initial view; attachPage may replace it.
        this.titleBar = RVProxy.get(IPageLoadProxy.class).getTitleBar(context, appWrapper);
    }

    public ITitleBar getTitleBar(){
        return titleBar;
    }


    /**
     * when page attached, setup style and clickability of transparent title.
     */
    @Override
    public void attachPage(Page page) {
        this.page = page;
        // The proxy may return a different instance, so the field is reassigned and every later
        // call uses the returned view.
        titleBar = RVProxy.get(IPageLoadProxy.class).attachPage(titleBar, new PageLaunchContext(page, appWrapper));

        if (page.getPageContext() != null) {
            page.getPageContext().applyTransparentTitle(titleBar.isTranslucent());
        }

        Bundle params = page.getStartParams();
        // A bar that implements ITransparentTitleView decides transparency itself. For any other
        // bar, the page's "transparentTitle" start param decides.
        if (titleBar instanceof ITransparentTitleView) {
            if ("auto".equals(((ITransparentTitleView) titleBar).getTransparentTitle())) {
                setupTransparentTitle(params);
            }
        } else {
            String transparentTitle = BundleUtils.getString(params, "transparentTitle");
            if ("auto".equals(transparentTitle)) {
                setupTransparentTitle(params);
            }
        }

        // Auth pages are forced to a white background with the dark style, and this runs after any
        // transparency setup.
        if (page != null && page.getOriginalURI() != null && TRiverUtils.isAuthPage(page.getOriginalURI())) {
            titleBar.setTitleBarBgColor("#ffffff");
            titleBar.setStyle("dark");
        }

        setupTitleClick(params);
    }

    /**
     * make title clickable unless titlePenetrate is YES.
     */
    private void setupTitleClick(Bundle params) {
        // The default is "NO". Unless the param is "YES" in any case, the content view is made
        // clickable so it takes touches instead of letting them pass through.
        if (!"YES".equalsIgnoreCase(BundleUtils.getString(params, "titlePenetrate", "NO"))) {
            titleBar.getContentView().setClickable(true);
        }
    }

    /**
     * set up params of transparent title mode depending on params.
     */
    private void setupTransparentTitle(Bundle params) {
        // init all configuration
        int maxScrollHeight = BundleUtils.getInt(params, "scrollDistance", 255);
        // alphaStep is maxScrollHeight / 255 using integer division, with 1 as the minimum. For
        // scrollDistance 510, the step is 2 and switchThemePoint is 382. With the default of 255,
        // the step is 1 and alpha simply equals the scroll offset.
        this.maxScrollHeight = maxScrollHeight;
        this.alphaStep = maxScrollHeight / 255 == 0 ? 1 : maxScrollHeight / 255;
        this.switchThemePoint = maxScrollHeight * 3 / 4;
        RVLogger.d("TriverTitleBar",
                "transparentTitleBar finalMaxScrollHeight is " + maxScrollHeight + ", switchThemePoint is " + switchThemePoint);
        // set initial background
        titleBar.setAlpha(computeAlpha(maxScrollHeight, alphaStep, false));
        // Seeding from the render's current offset keeps the running total correct when the page
        // is already scrolled.
        scrolledY = page.getRender().getScrollY();
        // listen to scroll event and change titlebar alpha value
        page.getRender().setScrollChangedCallback(new ScrollChangedCallback() {
            @Override
            public void onScroll(int dx, int dy) {
                // Alpha follows the accumulated deltas rather than a fresh read of the render's
                // scroll position.
                scrolledY += dy;
                titleBar.setAlpha(computeAlpha(TriverTitleBar.this.maxScrollHeight,
                        alphaStep, true));
            }
        });
    }

    /**
     * get title bar content view
     *
     * @return title bar content view
     */
    @Override
    public View getContent() {
        return titleBar.getContentView();
    }


    /**
     * set title bar title
     *
     * @param title        title
     * @param subTitle     sub title
     * @param icon         icon
     * @param colorType    color type
     * @param isSetViewTag once set, later calls without it are ignored
     */
    @Override
    public void setTitle(String title, String subTitle, String icon, String colorType, boolean isSetViewTag) {
        //icon支持本地资源
        if (!TextUtils.isEmpty(icon)) {
            // On the icon path the lock is neither checked nor changed. An internal icon is loaded
            // and decoded here, and if no resource is found the whole title update is skipped.
            String onlineHost = BundleUtils.getString(app.getStartParams(), "onlineHost");
            if (ResourceUtils.getResourceType(icon, onlineHost) != ResourceUtils.ResourceType.INTERNAL) {
                titleBar.setTitle(title, subTitle, icon, colorType);
            } else {
                String fullUrl;
                if (!icon.startsWith(onlineHost)) {
                    fullUrl = FileUtils.combinePath(onlineHost, icon);
                } else {
                    fullUrl = icon;
                }
                ResourceLoadPoint resourceLoadPoint = ExtensionPoint.as(ResourceLoadPoint.class).node(app).create();
                Resource resource = resourceLoadPoint.load(ResourceLoadContext.newBuilder().originUrl(fullUrl).build());
                if (resource == null) {
                    return;
                }
                byte[] data = resource.getBytes();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                titleBar.setTitle(title, subTitle, new BitmapDrawable(bitmap), colorType);
            }
        } else {
            // Once locked, a call with isSetViewTag true keeps the lock, and calls with false are
            // dropped. The lock is never cleared in this class.
            if (titleLocked && !isSetViewTag) {
                return;
            }
            titleLocked = isSetViewTag;
            titleBar.setTitle(title, subTitle, icon, colorType);
        }
    }

    /**
     * set title color
     *
     * @param color    color
     * @param colorRes reset background or not
     * @param reset    reset style or not
     */
    @Override
    public void setTitleColor(int color, boolean colorRes, boolean reset) {
        // The color is made opaque and passed as a hex string. For example, 0x336699 becomes
        // "#ff336699".
        titleBar.setTitleBarBgColor("#" + Integer.toHexString(color | 0xFF000000));
        // Both flags act after the new color has been applied.
        if (colorRes) {
            titleBar.resetBackground();
        }
        if (reset) {
            titleBar.reset();
        }
    }

    @Override
    public void showOptionMenu(boolean option) {
    }

    /**
     * set title is transparent
     *
     * @param transparentType mode
     */
    @Override
    public void setTransparentTitle(String transparentType) {
        // "auto" needs an attached page, because it reads the page's start params. Values other
        // than "always", "auto" and "none" change nothing.
        if ("always".equals(transparentType)) {
            titleBar.setTranslucent(true);
        } else if ("auto".equals(transparentType)) {
            titleBar.setTranslucent(true);
            setupTransparentTitle(page.getStartParams());
        } else if ("none".equals(transparentType)) {
            titleBar.setTranslucent(false);
        }

    }

    /**
     * get title color
     *
     * @return title color
     */
    @Override
    public int getTitleColor() {
        // Any exception from the wrapped bar gives 0. Casting the long to int keeps the low 32
        // bits.
        long color;
        try {
            color = titleBar.getTitleColor();
        } catch (Exception e) {
            Log.e("TriverTitleBar", "parse title color error", e);
            return 0;
        }
        return (int) color;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public Bitmap getImgTitle() {
        return null;
    }

    @Override
    public String getTransparentTitle() {
        return null;
    }

    @Override
    public void showTitleLoading(boolean show) {
        // Does nothing if the wrapped bar has no loading action.
        ILoadingAction loadingAction = titleBar.getAction(ILoadingAction.class);
        if (loadingAction != null) {
            if (show) {
                loadingAction.showLoading();
            } else {
                loadingAction.hideLoading();
            }
        }
    }

    @Override
    public void showBackButton(boolean show) {
        if (show) {
            titleBar.showBackButton();
        } else {
            titleBar.hideBackButton();
        }
    }

    @Override
    public void setDivider(View view) {
    }

    @Override
    public View getDivider() {
        return titleBar.getDivider();
    }

    /**
     * execute destroy method on UI thread
     */
    @Override
    public void onDestroy() {
        // On the main thread destroy runs at once. From any other thread it is posted to the UI
        // executor and runs later, after this method has returned.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            titleBar.onDestroy();
        } else {
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    titleBar.onDestroy();
                }
            });
        }
    }

    /**
     * compute alpha value
     *
     * @param maxScrollHeight max distance
     * @param alphaStep       step of alpha change
     * @param fromCallback    invoke from scroll change callback or not
     */
    private int computeAlpha(int maxScrollHeight, int alphaStep, boolean fromCallback) {
        // Scroll callbacks use the accumulated scrolledY, and other calls read the render's
        // current offset.
        int scrolledY;
        if (fromCallback) {
            scrolledY = this.scrolledY;
        } else {
            scrolledY = this.page.getRender().getScrollY();
        }

        // At or beyond the distance, alpha is 0 for a negative offset and 255 for a positive one.
        // Below it, the result is |offset / step|. For example, with a distance of 510 and a step
        // of 2, offset 300 gives 150 and offset -100 gives 50.
        if (Math.abs(scrolledY) >= maxScrollHeight) {
            return scrolledY <= 0 ? 0 : 255;
        }

        return Math.abs(scrolledY / alphaStep);
    }
}

/*
 * Provides the page chrome for mini-app pages: a transparent title bar, the title bar height, a
 * centred circular loading indicator and an error view. The framework asks for the title bar, then
 * binds it to a page through attachPage. Each call builds new views; nothing is cached between
 * pages.
 */
package com.alibaba.triver.open.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.widget.ILoadingView;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.open.widget.TBCircularProgress;
import com.alibaba.triver.open.widget.ErrorAction;
import com.alibaba.triver.open.widget.TRiverTransparentTitleBar;

public class PageLoadProxyImpl  implements IPageLoadProxy {

    @Override
    public ITitleBar getTitleBar(Context context, TinyApp tinyApp) {
        return new TRiverTransparentTitleBar(context);
    }

    @Override
    public ITitleBar attachPage(ITitleBar titleBar, Page page) {
        // The same title bar instance is returned after binding, so callers can chain the call.
        titleBar.attachPage(page);
        return titleBar;
    }

    @Override
    public int getDefaultTitleBarHeight(Context context, TinyApp tinyApp) {
        // Height is the action bar dimension plus the status bar height. When the system property
        // "ro.miui.notch" is "1", 3dp is taken off; e.g. at density 3 with a 72px status bar and a
        // 132px action bar the result is 132 + (72 - 9) = 195px.
        int actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.triver_action_bar_height);

        int statusBarHeight = 0 + CommonUtils.getStatusBarHeight(context);
        if ("1".equals(CommonUtils.get("ro.miui.notch"))) {
            statusBarHeight = statusBarHeight - CommonUtils.dip2px(context, 3);
        }

        return actionBarHeight + statusBarHeight;
    }

    @Override
    public ILoadingView getLoadingView(Context context, Page page) {


        final TBCircularProgress progress = new TBCircularProgress(context);
        final FrameLayout container = new FrameLayout(context);
        // The container fills its parent so the 100dp square progress view can be centred in the
        // whole page area.
        container.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CommonUtils.dip2px(context, 100), CommonUtils.dip2px(context, 100));
        layoutParams.gravity = Gravity.CENTER;
        progress.setLayoutParams(layoutParams);

        container.addView(progress);
        // update forwards each progress text to the indicator; the content view is always the same
        // container.
        return new ILoadingView() {
            @Override
            public void update(String param) {
                progress.setProgressText(param);
            }

            @Override
            public View getContentView() {
                return container;
            }
        };
    }

    @Override
    public View getErrorView(Context context, Page page, ErrorInfo info) {
        // The page is attached before the view is built, and the error info is set only after the
        // view exists, so the view can show it.
        ErrorAction errorAction = new ErrorAction();
        errorAction.attatchPage(page);
        View view = errorAction.getView(context);
        errorAction.setErrorInfo(info, false);
        return view;
    }
}

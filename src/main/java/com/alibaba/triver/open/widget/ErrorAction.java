/*
 * Full error page action that wraps a TBErrorView with a white background and one button that
 * downgrades the app and closes the screen. getView records the latest Context and builds the
 * error view once; setErrorInfo forwards error details to it once it exists. attatchPage supplies
 * the page whose app's start URL the button uses.
 */
package com.alibaba.triver.open.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.widget.Action;
import com.alibaba.triver.open.api.DowngradeEnum;
import com.alibaba.triver.open.proxy.IRouterProxy;

public class ErrorAction extends Action {

    TBErrorView errorView;

    private Page page;

    Context context;

    @Override
    public View getView(final Context context) {
        // Assigned before the null check, so every getView call updates the Context that the
        // finish step below checks, while the button handler keeps the one from the first call for
        // the downgrade.
        this.context = context;
        if (errorView == null) {
            errorView = new TBErrorView(context);
            errorView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            errorView.setButton(TBErrorView.ButtonType.BUTTON_LEFT, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (page != null && page.getApp() != null) {

                        RVProxy.get(IRouterProxy.class).downgrade(context, null, page.getApp().getStartUrl(),
                                DowngradeEnum.UNKNOWN.getKey());
                        //主动降级完毕，主动finish掉
                        if (ErrorAction.this.context instanceof Activity) {
                            // Posting defers finish until after this click handler returns.
                            errorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((Activity)ErrorAction.this.context).finish();
                                }
                            });
                        }
                    }
                }
            });
        }
        return errorView;
    }

    public void setErrorInfo(ErrorInfo errorInfo, boolean isFullScreen) {
        if (errorView != null) {
            errorView.setError(errorInfo);
        }
    }

    @Override
    public void attatchPage(Page page) {
        super.attatchPage(page);
        this.page = page;
    }
}

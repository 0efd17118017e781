/*
 * Turns page errors into an ErrorInfo, fills in localized defaults by error type, and shows the
 * error view supplied by IPageLoadProxy at full size over the page container. Both show paths end
 * in showErrorInfo. It first removes any view carrying the previous_error_view id and then gives
 * the new view that id, so a container holds at most one such view and removeErrorView can find
 * it. Nothing is shown or removed when the page, its context, its container or the container view
 * is null.
 */
package com.alibaba.triver.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.ErrorView;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.R;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageLaunchContext;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IPageLoadProxy;
import com.alibaba.triver.kit.api.utils.InternationalUtil;

import java.util.Map;

public class ErrorViewHelper implements ErrorView, com.alibaba.triver.impl.ErrorPageHandler {

    private Context context;

    public ErrorViewHelper(Context context) {
        this.context = context;
    }

    @Override
    public boolean enableShowErrorPage() {
        return true;
    }

    @Override
    public void removeErrorView(Page page) {
        if (page != null && page.getPageContext() != null
            && page.getPageContext().getPageContainer() != null
            && page.getPageContext().getPageContainer().getView() != null) {
            // The container view must be a ViewGroup; the cast throws otherwise.
            ViewGroup pageView = (ViewGroup) page.getPageContext().getPageContainer().getView();
            View preErrorView = pageView.findViewById(R.id.previous_error_view);
            if (preErrorView != null) {
                pageView.removeView(preErrorView);
            }
        }
    }

    @Override
    public void showErrorView(Page page, String url, int errorCode, String errorMsg,
                              String x5ErrorCode) {
        IPageLoadProxy pageProxy = RVProxy.get(IPageLoadProxy.class);
        ErrorInfo errorInfo = new ErrorInfo();
        // The numeric code is stored as text, the message doubles as the title, and the extra
        // error code becomes the subtitle, with a back button.
        errorInfo.errorCode = Integer.toString(errorCode);
        errorInfo.errorMsg = errorMsg;
        errorInfo.errorTitle = errorMsg;
        errorInfo.subTitle = x5ErrorCode;
        errorInfo.buttonAction = ErrorInfo.buttonActionType.back;
        showErrorInfo(page, errorInfo);
    }

    @Override
    public void showErrorWithType(Page page, int errorType, String errorCode, String errorMsg, String errorTip, String buttonText) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.errorCode = errorCode;
        errorInfo.errorMsg = errorMsg;
        errorInfo.subTitle = errorTip;
        errorInfo.errorLogo = buttonText;

        // Type 1 gives a refresh button, type 2 a back button and type 3 an update button; each
        // fills an empty message or subtitle with a localized default, while any other type keeps
        // the caller's values and sets no button action.
        switch (errorType) {
            case 2:
                errorInfo.buttonAction = ErrorInfo.buttonActionType.back;
                if (TextUtils.isEmpty(errorInfo.errorMsg)) {
                    errorInfo.errorMsg = InternationalUtil.getString(context, R.string.triver_wait_title);
                }
                if (TextUtils.isEmpty(errorInfo.subTitle)) {
                    errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_wait_tip2);
                }
                break;

            case 1:
                errorInfo.buttonAction = ErrorInfo.buttonActionType.refresh;
                if (TextUtils.isEmpty(errorInfo.errorMsg)) {
                    errorInfo.errorMsg = InternationalUtil.getString(context, R.string.triver_wait_title);
                }
                if (TextUtils.isEmpty(errorInfo.subTitle)) {
                    errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_wait_tip);
                }
                break;

            case 3:
                errorInfo.buttonAction = ErrorInfo.buttonActionType.update;
                String url = "https://update.example/act/snipcode.html";

                // A non-empty updateUrl in the triver_common_config group replaces the built-in
                // update address.
                Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup(
                    "triver_common_config");

                if (configs != null && !TextUtils.isEmpty(configs.get("updateUrl"))) {
                    url = configs.get("updateUrl");
                }
                errorInfo.buttonText = InternationalUtil.getString(context, R.string.triver_update_tip);
                errorInfo.buttonUrl = url;
                if (TextUtils.isEmpty(errorInfo.errorMsg)) {
                    errorInfo.errorMsg = InternationalUtil.getString(context, R.string.triver_version_too_lower);
                }
                if (TextUtils.isEmpty(errorInfo.subTitle)) {
                    errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_must_update_info);
                }
                break;
            default:
        }
        // Set after the defaults so the title matches the final message; for example, type 1 with
        // an empty message gets the wait title text as both message and title.
        errorInfo.errorTitle = errorInfo.errorMsg;
        showErrorInfo(page, errorInfo);
    }

    private void showErrorInfo(Page page, ErrorInfo errorInfo) {
        IPageLoadProxy pageProxy = RVProxy.get(IPageLoadProxy.class);
        if (page != null && page.getPageContext() != null
            && page.getPageContext().getPageContainer() != null
            && page.getPageContext().getPageContainer().getView() != null) {
            ViewGroup pageView = (ViewGroup) page.getPageContext().getPageContainer().getView();
            View preErrorView = pageView.findViewById(R.id.previous_error_view);
            // Removing the old view first keeps a single error view per container when errors
            // repeat.
            if (preErrorView != null) {
                pageView.removeView(preErrorView);
            }
            View errorView = pageProxy.getErrorView(context,
                new PageLaunchContext(page, new AppNavigator(page.getApp())), errorInfo);
            errorView.setId(R.id.previous_error_view);
            // -1 is MATCH_PARENT, so the error view covers the whole container.
            pageView.addView(errorView, new FrameLayout.LayoutParams(-1, -1));
        }
    }
}

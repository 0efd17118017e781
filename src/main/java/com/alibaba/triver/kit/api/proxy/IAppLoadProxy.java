/*
 * Contract for the app-level loading and error UI shown on a container View. Callers show or hide
 * loading, report or remove load errors, update entry info and signal a successful render.
 * isShowError and isShowLoading let callers check which overlay is currently on the view.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.view.View;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.Page;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.model.EntryInfo;
import com.alibaba.triver.kit.api.model.ErrorInfo;

/**
 * Names the class to use as the default implementation of this interface.
 */
@DefaultImpl("com.alibaba.triver.kit.impl.AppLoadProxyImpl")
public interface IAppLoadProxy extends Proxiable {

    void onAppLoadError(View view, TinyApp app, ErrorInfo errorInfo);

    void updateAppInfo(View view, EntryInfo info);

    void showAppLoading(View view, TinyApp app, EntryInfo info);

    void hideAppLoading(View view);

    boolean isShowError(View view);

    boolean isShowLoading(View view);

    void removeAppLoadError(View view, TinyApp app);

    /**
     * Unlike the other methods, builds a new error View from a Context and Page instead of acting
     * on an existing view.
     */
    View getErrorView(Context context, Page page, ErrorInfo info);

    void onRenderSuccess(View view);
}

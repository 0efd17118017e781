/*
 * Controls developer tools for an app: an open flag, a floating view in a root ViewGroup, and
 * analyzer start, stop and app-info saving.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.HashMap;

public interface ITriverToolsProxy extends Proxiable {
    /**
     * A string constant spelled the same as the isToolsOpen flag name.
     */
    String IS_TOOLS_OPEN = "isToolsOpen";
    boolean isToolsOpen();
    void setToolsOpen(boolean toolsOpen);
    void showFloatView(Context activity, ViewGroup rootView, String appId);
    void startAnalyzerTools(Context activity, String appId);
    void stopAnalyzerTools();
    void saveAnalyzerToolsAppInfo(Context context, HashMap appData);
}

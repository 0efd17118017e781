/*
 * Extension point receiving app lifecycle events. Creation and app start take a context, URI and
 * options, while each later event identifies the app by appId and page and carries a parameter
 * bundle.
 */
package com.alibaba.triver.point;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface TriverLifecyclePoint extends Extension {

    void onCreate();

    void onStartApp(Context startContext, Uri startUri, Bundle options);

    void onResume(String appId, String page, Bundle params);

    void onMoveBackground(String appId, String page, Bundle params);

    void onMoveForeground(String appId, String page, Bundle params);

    void onPause(String appId, String page, Bundle params);

    void onDestroy(String appId, String page, Bundle params);
}

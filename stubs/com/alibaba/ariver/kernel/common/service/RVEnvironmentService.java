// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the host environment (application, top activity, product info).
package com.alibaba.ariver.kernel.common.service;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.lang.ref.WeakReference;

public interface RVEnvironmentService extends Proxiable {
    Application getApplicationContext();

    WeakReference<Activity> getTopActivity();

    int getLpid();

    Resources getResources(String appId);

    String getProductVersion();

    String getProductId();

    String defaultPlatform();

    String convertPlatform(String platform);

    boolean isBackgroundRunning();

    String getAppName();

    String getAppExternalStoragePath();

    String getAppLanguage();

    String getAppRegion();

    String getAppCurrency();

    int getAppLayoutDirection();

    String getAppGroup();

    String extractAppIdFromUrl(String url);

    void openUrl(String url);
}

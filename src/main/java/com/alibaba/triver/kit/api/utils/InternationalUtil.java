/*
 * The ApiContext and Page overloads only turn their argument into a Context and hand it to
 * getString(Context, int), which is where the lookup happens; a null Context there is replaced by
 * the application context from RVEnvironmentService.
 */
package com.alibaba.triver.kit.api.utils;

import android.content.Context;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

/**
 * Reads a string resource in the language the given context shows, falling back to the
 * application. A missing context or resource gives "".
 */
public class InternationalUtil {

    private static final String TAG = "InternationalUtil";

    public static String getString(int resId) {
        // The cast selects the Context overload, since a bare null would match the ApiContext and
        // Page overloads too.
        return getString((Context) null, resId);
    }

    public static String getString(Context context, int resId) {
        Context target = context != null ? context : applicationContext();
        if (target == null) {
            return "";
        }
        try {
            // Catching Exception turns an unknown resId into "" plus a log line, so callers never
            // get a throw.
            return target.getString(resId);
        } catch (Exception e) {
            RVLogger.e(TAG, "getString error: " + resId, e);
            return "";
        }
    }

    public static String getString(ApiContext apiContext, int resId) {
        Context context = null;
        if (apiContext != null) {
            context = apiContext.getActivity();
            // Without an activity the app context is used; if both are null, getString(Context,
            // int) falls back to the application.
            if (context == null) {
                context = apiContext.getAppContext();
            }
        }
        return getString(context, resId);
    }

    public static String getString(Page page, int resId) {
        Context context = null;
        if (page != null && page.getPageContext() != null) {
            // Only the page's activity is tried; no page context means the application fallback.
            context = page.getPageContext().getActivity();
        }
        return getString(context, resId);
    }

    private static Context applicationContext() {
        try {
            // Throwable is caught so a missing or failing environment service gives null.
            return RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        } catch (Throwable t) {
            return null;
        }
    }
}

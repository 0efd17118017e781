package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alipay.mobile.jsengine.Delegate;

import java.io.File;

/**
 * Tells the JS engine where the web core's V8 library is: libwebviewuc.so in the app's native
 * library directory. The library comes installed with the app, so there is nothing to unzip; the
 * engine only learns whether it is there. Without it there is no path.
 */
public class TriverJSIDelegate implements Delegate {

    private static final String WEB_CORE_LIB = "libwebviewuc.so";

    @Override
    public String getWebViewCoreSoPath() {
        // Any missing link (service, context, application info, library dir) yields no path.
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        Context context = environmentService != null ? environmentService.getApplicationContext() : null;
        if (context == null || context.getApplicationInfo() == null || context.getApplicationInfo().nativeLibraryDir == null) {
            return null;
        }
        File lib = new File(context.getApplicationInfo().nativeLibraryDir, WEB_CORE_LIB);
        // A path is given only when the file exists.
        return lib.exists() ? lib.getAbsolutePath() : null;
    }

    @Override
    public boolean unzipWebViewCoreSo() {
        // Nothing is extracted here; true just means the bundled library was found.
        return getWebViewCoreSoPath() != null;
    }
}

package com.alibaba.triver.kit.api.systemInfo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;

/**
 * The device and client facts a page or a preloaded worker is given before its APIs run.
 */
public class SystemInfoUtil {

    /** The system info as a JSON string; the page is not needed for it. */
    public static String getSystemInfoInner(Page page) {
        JSONObject info = new JSONObject();
        info.put("platform", "Android");
        info.put("system", Build.VERSION.RELEASE);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // Without an application context only the build facts and client info are given; the
        // screen and language fields are left out.
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("pixelRatio", metrics.density);
            info.put("screenWidth", metrics.widthPixels);
            info.put("screenHeight", metrics.heightPixels);
            // Window sizes are in density-independent units, rounded: 1080 px wide at density 3.0
            // gives 360.
            info.put("windowWidth", Math.round(metrics.widthPixels / metrics.density));
            info.put("windowHeight", Math.round(metrics.heightPixels / metrics.density));
            info.put("language", context.getResources().getConfiguration().locale.toString());
        }
        // Client keys are put last, so they would replace a same-named key set above.
        info.putAll(getClientInfo(page));
        return info.toJSONString();
    }

    /** The host app's name and version. */
    public static JSONObject getClientInfo(Page page) {
        JSONObject info = new JSONObject();
        IEnvProxy envProxy = RVProxy.get(IEnvProxy.class);
        info.put("app", envProxy.getEnvValue("appName"));
        info.put("version", envProxy.getEnvValue("appVersion"));
        return info;
    }
}

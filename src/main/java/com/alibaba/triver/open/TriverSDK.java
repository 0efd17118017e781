package com.alibaba.triver.open;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.TRiverSDK;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.open.container.OpenEmbedViewHolder;

/**
 * The container's entry for the trade SDK: init with the caller's steps, open a mini-program, render
 * one into a host activity, preload packages.
 */
public class TriverSDK {

    /**
     * Volatile because openApp reads it without holding the init lock.
     */
    private static volatile boolean initStarted = false;

    public interface InitResultCallback {
        void onSuccess();

        void onFail(String code, String msg);
    }

    /**
     * The init steps a caller may extend: a runs before the container's init (its logger), b, c and
     * d after it (preload jobs, other set-up, live).
     */
    public static class a {
        /**
         * Every step is a no-op by default; a caller overrides only the ones it needs.
         */
        public void a(Context context) {
        }

        public void b(Context context) {
        }

        public void c(Context context) {
        }

        public void d(Context context) {
        }
    }

    public static synchronized void init(Application application, a initializer, final InitResultCallback callback) {
        // Set before anything runs: the flag means init started, so openApp does not init again
        // after a failed init.
        initStarted = true;
        // A null initializer runs the default no-op steps.
        a steps = initializer != null ? initializer : new a();
        steps.a(application);
        TRiverSDK.init(application, false, new TRiverSDK.InitListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    // A failed init reaches the caller as code "INIT_FAIL".
                    callback.onFail("INIT_FAIL", "the JS engine could not be initialized");
                }
            }
        });
        // b, c and d run whether the init succeeds or fails, without waiting for the listener.
        steps.b(application);
        steps.c(application);
        steps.d(application);
    }

    public static boolean openApp(Context context, Uri uri, Bundle params) {
        return openApp(context, uri, params, null);
    }

    /**
     * Inits first when nothing did yet. The caller's params are start params, and also stand
     * together under "triverOverParams", where the container's readers look for them.
     */
    public static boolean openApp(Context context, Uri uri, Bundle params, a initializer) {
        // Inits only when the application context is an Application; the result then goes unheard,
        // as no callback is passed.
        if (!initStarted && context.getApplicationContext() instanceof Application) {
            init((Application) context.getApplicationContext(), initializer, null);
        }
        // The copy keeps the caller's bundle unchanged; params {a=1} give {a=1,
        // triverOverParams={a=1}}.
        Bundle startParams = params != null ? new Bundle(params) : new Bundle();
        if (params != null) {
            startParams.putBundle("triverOverParams", params);
        }
        return Triver.openApp(context, uri, startParams);
    }

    /**
     * Renders the mini-program of the uri into a view of the activity. The callback hears once: the
     * holder when the app has started, the failure of its launch prepare, or no holder for an uri
     * without an app id.
     */
    public static void renderApp(FragmentActivity activity, Uri uri, Bundle params, TriverRenderCallback callback) {
        // Same start-param layout as openApp: a copy of params plus the original under
        // "triverOverParams".
        Bundle startParams = params != null ? new Bundle(params) : new Bundle();
        if (params != null) {
            startParams.putBundle("triverOverParams", params);
        }
        OpenEmbedViewHolder holder = new OpenEmbedViewHolder(activity, callback);
        // A false openUri is reported as success with no holder, not as a failure.
        if (!holder.openUri(uri, startParams)) {
            callback.onSuccess(null);
        }
    }

    /**
     * Runs whether or not init has started; the context is not passed on.
     */
    public static void preloadResource(Context context, JSONObject params) {
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.PRELOAD_RESOURCE, params);
    }
}

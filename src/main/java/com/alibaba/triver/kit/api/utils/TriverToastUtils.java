/*
 * Both public methods pass a Toast duration to show, which ignores a null context or empty text
 * and displays the toast on the main thread, running it directly when already there and otherwise
 * posting it through a main-looper Handler.
 */
package com.alibaba.triver.kit.api.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows a toast from any thread.
 */
public class TriverToastUtils {

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // The application context is preferred so the toast does not keep the caller's
                // Activity alive.
                Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                        text, duration).show();
            }
        };
        // Toast.makeText throws on a thread without a Looper, so calls made off the main thread
        // are posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}

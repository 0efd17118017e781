package com.callato.mfhk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.callato.mfhk.receiver.ProgressResponseBody;

import java.io.File;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class CommonUtil {

    public interface ProgressListener {
        void onProgress(long progress, long max, boolean finished);
    }

    public static boolean isNumeric(String str) {
        // Digits only, at least one; null, empty, signs and decimal points give false.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * True when at least the given hours have passed since the last time it answered true.
     */
    public static boolean checkHours(int hours) {
        long now = System.currentTimeMillis();
        // The L suffix keeps the product long: 24 hours is 86,400,000 ms. With the zero default
        // the first call answers true.
        if (now - SharedUtil.getLongFlag("check_hours_time", 0L) < hours * 3600_000L) {
            return false;
        }
        SharedUtil.setFlag("check_hours_time", now);
        return true;
    }

    /**
     * Downloads the url; every read of the body that moves the progress or finishes it reports it to the
     * listener, and nothing after the first "finished" (the end-of-body read repeats the last progress).
     */
    public static void downloadFile(String url, ProgressListener listener, Callback callback) {
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            // Arrays because a lambda can only capture effectively final locals; fresh per
            // response so each download tracks its own progress.
            long[] last = {-1};
            boolean[] done = {false};
            return response.newBuilder().body(new ProgressResponseBody(response.body(), (progress, max, finished) -> {
                if ((progress != last[0] || finished) && !done[0]) {
                    last[0] = progress;
                    done[0] = finished;
                    listener.onProgress(progress, max, finished);
                }
            })).build();
        }).build();
        // enqueue returns at once; the callback runs on an OkHttp thread, not the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    public static void installApk(Context context, String path) {
        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".TTFileProvider".
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".TTFileProvider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // GRANT_READ lets the installer read the content Uri; NEW_TASK allows starting from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}

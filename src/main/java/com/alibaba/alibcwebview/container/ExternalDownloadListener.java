/*
 * Hands WebView download requests to another app: each download URL becomes a VIEW intent started
 * from the held activity, and any failure, such as no app able to open it, is logged rather than
 * thrown.
 */
package com.alibaba.alibcwebview.container;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

final class ExternalDownloadListener implements DownloadListener {
    final Activity activity;

    ExternalDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent,
                                      String contentDisposition, String mimetype,
                                      long contentLength) {
        try {
            AlibcLogger.i(WebViewSetup.TAG, "url=" + url);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // The browsable category limits the match to activities that accept links opened from
            // a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
        } catch (Exception e) {
            AlibcLogger.e(WebViewSetup.TAG, "jump exception: " + e.getMessage());
        }
    }

}

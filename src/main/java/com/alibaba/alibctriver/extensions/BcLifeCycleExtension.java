/*
 * Tracks mini-app lifecycle callbacks in order to run the protocol pre-launch step. onStartApp
 * remembers the context, and onResume runs executePreLaunch only when the counter is not positive,
 * then raises the counter. onDestroy lowers the counter, which lets the next resume run the step
 * again. A resume before any onStartApp does nothing.
 */
package com.alibaba.alibctriver.extensions;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.triver.point.TriverLifecyclePoint;

import java.util.concurrent.atomic.AtomicInteger;

public class BcLifeCycleExtension implements TriverLifecyclePoint {

    private static final String LOG_TAG = BcLifeCycleExtension.class.getSimpleName();
    /**
     * Remembered from the most recent onStartApp; both the context and its package name are passed
     * to the pre-launch call.
     */
    private Context appContext;
    /**
     * Acts as a gate rather than an activity count: it is raised only when pre-launch runs and
     * lowered on every onDestroy. It can therefore drop below zero, and any value of 0 or less
     * lets onResume through.
     */
    private AtomicInteger activityCount = new AtomicInteger(0);

    @Override
    public void onCreate() {
    }

    @Override
    public void onStartApp(Context context, Uri uri, Bundle bundle) {
        AlibcLogger.i(LOG_TAG, "execute onStartApp");
        this.appContext = context;
    }

    @Override
    public void onDestroy(String appId, String page, Bundle params) {
        AlibcLogger.i(LOG_TAG, "execute onDestroy");
        activityCount.getAndDecrement();
    }

    @Override
    public void onResume(String appId, String page, Bundle params) {
        AlibcLogger.i(LOG_TAG, "TriverMainActivity onResume");
        // Example: the first resume sees 0, raises it to 1 and runs pre-launch, and a second
        // resume sees 1 and returns. After one onDestroy it is 0 again, so the next resume runs
        // pre-launch.
        if (activityCount.get() > 0) {
            return;
        }
        if (this.appContext != null) {
            activityCount.getAndIncrement();
            AlibcProtocolUtils.executePreLaunch(this.appContext, this.appContext.getPackageName(), System.currentTimeMillis());
        }
    }

    @Override
    public void onPause(String appId, String page, Bundle params) {

    }

    @Override
    public void onMoveForeground(String appId, String page, Bundle params) {

    }

    @Override
    public void onMoveBackground(String appId, String page, Bundle params) {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public void onInitialized() {

    }

}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the kernel's entry to start an app (in a container activity or a fragment) and the records of started apps.
package com.alibaba.ariver.integration;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.integration.proxy.RVClientStarter;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * {@link #startApp} makes an {@link RVAppRecord} with a fresh start token, puts a
 * {@link StartClientBundle} in the intent under "ariverStartBundle" and asks the registered
 * {@link RVClientStarter} to start the container. The container activity created with that intent
 * is bound to its record; records whose container is finished or destroyed are dropped.
 */
public final class RVMain {

    private static final String TAG = "AriverInt:RVMain";
    private static final String START_BUNDLE_KEY = "ariverStartBundle";

    private static final AtomicLong sNextToken = new AtomicLong(System.currentTimeMillis());
    private static final Map<Long, RVAppRecord> sRecords = new LinkedHashMap<>();
    private static volatile boolean sWatching;

    /** Receives the fragment RVMain.createFragment built (null when no starter could build it). */
    public interface FragmentCallback {
        void onFragmentCreated(Fragment fragment);
    }

    private RVMain() {
    }

    public static RVAppRecord startApp(Context context, String appId, Bundle startParams, Bundle sceneParams) {
        watchContainers(context);
        RVAppRecord record = newRecord(appId, startParams, sceneParams);
        Intent intent = new Intent();
        intent.putExtra(START_BUNDLE_KEY, startBundle(record));
        RVClientStarter starter = RVProxy.get(RVClientStarter.class, true);
        if (starter == null) {
            RVLogger.e(TAG, "no RVClientStarter registered, can't start " + appId);
            removeRecord(record.getStartToken());
            return null;
        }
        Class<? extends Activity> clz = starter.startClient(context, record, intent);
        record.setActivityClz(clz);
        RVLogger.d(TAG, "started " + record + " in " + clz);
        return record;
    }

    public static void createFragment(Context context, String appId, Bundle startParams, Bundle sceneParams,
                                      FragmentCallback callback) {
        RVAppRecord record = newRecord(appId, startParams, sceneParams);
        Bundle arguments = new Bundle();
        arguments.putParcelable(START_BUNDLE_KEY, startBundle(record));
        RVClientStarter starter = RVProxy.get(RVClientStarter.class, true);
        Fragment fragment = null;
        if (starter != null) {
            fragment = starter.createFragment(context, record, arguments);
        } else {
            RVLogger.e(TAG, "no RVClientStarter registered, can't create a fragment for " + appId);
            removeRecord(record.getStartToken());
        }
        if (callback != null) {
            callback.onFragmentCreated(fragment);
        }
    }

    /** Builds a page outside any app container (the debug console's), and hands it to the callback. */
    public static void createPage(Activity activity, String url, boolean standalone, Bundle startParams,
                                  Bundle sceneParams, CreatePageCallback callback) {
        PageNode page = null;
        try {
            page = new PageNode(null, url, startParams != null ? startParams : new Bundle(),
                    sceneParams != null ? sceneParams : new Bundle());
        } catch (Throwable t) {
            RVLogger.e(TAG, "createPage " + url + " failed", t);
        }
        if (callback != null) {
            callback.onPageCreated(page);
        }
    }

    public static RVAppRecord getAppRecord(long startToken) {
        synchronized (sRecords) {
            prune();
            return sRecords.get(startToken);
        }
    }

    /** The latest live record of the app; null if none. */
    public static RVAppRecord getAppRecord(String appId) {
        List<RVAppRecord> records = getAppRecords(appId);
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    /** The live records of the app, oldest first. */
    public static List<RVAppRecord> getAppRecords(String appId) {
        List<RVAppRecord> result = new ArrayList<>();
        synchronized (sRecords) {
            prune();
            for (RVAppRecord record : sRecords.values()) {
                if (appId != null && appId.equals(record.getAppId())) {
                    result.add(record);
                }
            }
        }
        return result;
    }

    /** Every live record, oldest first. */
    public static List<RVAppRecord> getAppRecords() {
        synchronized (sRecords) {
            prune();
            return new ArrayList<>(sRecords.values());
        }
    }

    /**
     * Binds each record to the container activity started for it: the activity whose intent
     * carries the record's start bundle (or its "record_token").
     */
    private static void watchContainers(Context context) {
        if (sWatching || context == null || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        synchronized (RVMain.class) {
            if (sWatching) {
                return;
            }
            sWatching = true;
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        Intent intent = activity.getIntent();
                        if (intent == null) {
                            return;
                        }
                        long token = -1;
                        try {
                            intent.setExtrasClassLoader(RVMain.class.getClassLoader());
                            StartClientBundle bundle = intent.getParcelableExtra(START_BUNDLE_KEY);
                            if (bundle != null) {
                                token = bundle.startToken;
                            } else {
                                token = intent.getLongExtra("record_token", -1);
                            }
                        } catch (Throwable t) {
                            RVLogger.w(TAG, "can't read the start bundle of " + activity, t);
                        }
                        RVAppRecord record = token == -1 ? null : getAppRecord(token);
                        if (record != null) {
                            record.bindActivity(activity);
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    private static RVAppRecord newRecord(String appId, Bundle startParams, Bundle sceneParams) {
        Bundle start = startParams != null ? startParams : new Bundle();
        if (appId != null && !start.containsKey("appId")) {
            start.putString("appId", appId);
        }
        RVAppRecord record = new RVAppRecord(appId, sNextToken.incrementAndGet(), start,
                sceneParams != null ? sceneParams : new Bundle());
        synchronized (sRecords) {
            sRecords.put(record.getStartToken(), record);
        }
        return record;
    }

    private static StartClientBundle startBundle(RVAppRecord record) {
        return new StartClientBundle(record.getAppId(), record.getStartToken(), record.getStartParams(),
                record.getSceneParams());
    }

    private static void removeRecord(long token) {
        synchronized (sRecords) {
            sRecords.remove(token);
        }
    }

    private static void prune() {
        Iterator<RVAppRecord> it = sRecords.values().iterator();
        while (it.hasNext()) {
            if (it.next().isFinished()) {
                it.remove();
            }
        }
    }
}

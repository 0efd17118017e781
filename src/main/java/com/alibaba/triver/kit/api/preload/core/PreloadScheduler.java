/*
 * Registration fills a table from point to job classes. preLoad takes a snapshot of the classes
 * for a point, runs each in a fresh instance, stores each non-null result in a two-level map and
 * records the job's name. Readers then fetch results, and getAndRemoveReadyResult consumes them.
 * All three maps are shared by the threads that register, run and read.
 */
package com.alibaba.triver.kit.api.preload.core;

import android.os.Looper;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the preload jobs registered for a point when that point is reached, and keeps their
 * results until the container takes them.
 * <p>
 * Results are kept by start token (the app they were made for, or -1 when the point's params name
 * no app) and result class. A lookup with an app's token falls back to the results kept under -1.
 * Jobs run off the UI thread: a call from the main thread hands them to the scheduler's own
 * thread, a call from any other thread runs them there.
 */
public class PreloadScheduler {

    private static final String TAG = "PreloadScheduler";

    /**
     * Start token for results made at points whose params name no app; find also falls back to it.
     */
    private static final long NO_TOKEN = -1L;

    public enum PointType {
        PROCESS_CREATE,
        CREATE_APP,
        CLOSE_APP,
        AFTER_OPEN_PAGE,
        AFTER_PAGE_LOADED,
        AFTER_PARSE_PACKAGE,
        CREATE_ACTIVITY,
        DATA_PREFETCH,
        PRELOAD_RESOURCE,
        PROCESS_DIED
    }

    private static final PreloadScheduler INSTANCE = new PreloadScheduler();

    /**
     * Guarded by synchronizing on itself. The LinkedHashSet keeps registration order, which is
     * also run order, and drops duplicates.
     */
    private final Map<PointType, Set<Class<? extends IPreloadJob>>> jobs = new HashMap<>();

    /**
     * Start token to result class to result; concurrent maps because jobs write here while other
     * threads read.
     */
    private final Map<Long, Map<Class<?>, Object>> results = new ConcurrentHashMap<>();

    private final Map<Long, List<String>> succeedNames = new ConcurrentHashMap<>();

    /**
     * A single thread, so jobs handed over from the main thread run one after another; as a daemon
     * thread it does not keep the JVM from exiting.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "triver-preload");
        thread.setDaemon(true);
        return thread;
    });

    private PreloadScheduler() {
    }

    public static PreloadScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * A class registered twice for the same point runs once.
     */
    public void registerPreLoadJob(PointType pointType, Class<? extends IPreloadJob> jobClass) {
        if (pointType == null || jobClass == null) {
            return;
        }
        synchronized (jobs) {
            Set<Class<? extends IPreloadJob>> set = jobs.get(pointType);
            if (set == null) {
                set = new LinkedHashSet<>();
                jobs.put(pointType, set);
            }
            set.add(jobClass);
        }
    }

    public void preLoad(final PointType pointType, final Map<String, Object> params) {
        if (pointType == null) {
            return;
        }
        final List<Class<? extends IPreloadJob>> toRun;
        synchronized (jobs) {
            Set<Class<? extends IPreloadJob>> set = jobs.get(pointType);
            if (set == null || set.isEmpty()) {
                return;
            }
            // Copied under the lock so the jobs run without holding it, and a registration made
            // meanwhile does not change this run.
            toRun = new ArrayList<>(set);
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Example: params holding startToken 42 file every result of this run under 42;
                // null params file them under -1.
                long token = resolveToken(params);
                for (Class<? extends IPreloadJob> jobClass : toRun) {
                    runJob(jobClass, pointType, params, token);
                }
            }
        };
        // Off the main thread the jobs run inline, so the caller waits for all of them to finish.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(task);
        } else {
            task.run();
        }
    }

    @SuppressWarnings("unchecked")
    private void runJob(Class<? extends IPreloadJob> jobClass, PointType pointType, Map<String, Object> params, long token) {
        try {
            // A new instance for every run. A class without an accessible no-arg constructor
            // throws here, the error is logged below, and the remaining jobs still run.
            IPreloadJob job = jobClass.getDeclaredConstructor().newInstance();
            Object result = job.preLoad(params, pointType);
            // A null result counts as no result: nothing is stored and the job's name is not
            // recorded.
            if (result == null) {
                return;
            }
            // Without a declared result class, the runtime class becomes the key, so a reader must
            // ask for exactly that class.
            Class<?> resultClass = job.getResultClazz();
            if (resultClass == null) {
                resultClass = result.getClass();
            }
            Map<Class<?>, Object> bucket = results.get(token);
            if (bucket == null) {
                bucket = new ConcurrentHashMap<>();
                results.put(token, bucket);
            }
            // A later result for the same token and class replaces the earlier one.
            bucket.put(resultClass, result);
            List<String> names = succeedNames.get(token);
            if (names == null) {
                names = Collections.synchronizedList(new ArrayList<String>());
                succeedNames.put(token, names);
            }
            names.add(job.getJobName());
        } catch (Throwable t) {
            RVLogger.e(TAG, "preload job " + jobClass.getName() + " failed at " + pointType, t);
        }
    }

    /**
     * First match wins: a numeric startToken, then an App's token, then a StartClientBundle's
     * token. For example, an Integer 7 becomes 7L.
     */
    private static long resolveToken(Map<String, Object> params) {
        if (params == null) {
            return NO_TOKEN;
        }
        Object startToken = params.get("startToken");
        if (startToken instanceof Number) {
            return ((Number) startToken).longValue();
        }
        Object app = params.get("app");
        if (app instanceof App) {
            return ((App) app).getStartToken();
        }
        Object bundle = params.get("startParamsBundle");
        if (bundle instanceof StartClientBundle) {
            return ((StartClientBundle) bundle).startToken;
        }
        return NO_TOKEN;
    }

    public <T> T getReadyResult(long token, Class<T> resultClass) {
        return find(token, resultClass, false);
    }

    public <T> T getAndRemoveReadyResult(long token, Class<T> resultClass) {
        return find(token, resultClass, true);
    }

    /**
     * Example: for token 7 with nothing stored under the class, the lookup moves on to -1; with
     * remove set, the entry comes out of whichever bucket held it.
     */
    private <T> T find(long token, Class<T> resultClass, boolean remove) {
        if (resultClass == null) {
            return null;
        }
        T found = take(token, resultClass, remove);
        if (found == null && token != NO_TOKEN) {
            found = take(NO_TOKEN, resultClass, remove);
        }
        return found;
    }

    private <T> T take(long token, Class<T> resultClass, boolean remove) {
        Map<Class<?>, Object> bucket = results.get(token);
        if (bucket == null) {
            return null;
        }
        Object value = remove ? bucket.remove(resultClass) : bucket.get(resultClass);
        // A stored value that is not an instance of the requested class gives null rather than a
        // ClassCastException.
        return resultClass.isInstance(value) ? resultClass.cast(value) : null;
    }

    /**
     * Names of the jobs that gave a result for this start token, in the order they finished.
     */
    public List<String> getSucceedPreloadName(long token) {
        // Unlike find, this does not fall back to -1; an unknown token gives a new empty list.
        List<String> names = succeedNames.get(token);
        if (names == null) {
            return new ArrayList<>();
        }
        // Copying a synchronized list needs its lock, since runJob may add names at the same time;
        // the caller gets its own copy.
        synchronized (names) {
            return new ArrayList<>(names);
        }
    }
}

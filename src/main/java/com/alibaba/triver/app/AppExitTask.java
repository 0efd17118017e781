/*
 * Holds an App weakly and, when run, calls exit on it only if one was given and it has not been
 * collected.
 */
package com.alibaba.triver.app;

import com.alibaba.ariver.app.api.App;

import java.lang.ref.WeakReference;

public class AppExitTask implements Runnable{

    private WeakReference<App> appRef;

    public AppExitTask(App app) {
        if (app != null) {
            appRef = new WeakReference<App>(app);
        }
    }
    @Override
    public void run() {
        if (appRef != null && appRef.get() != null) {
            appRef.get().exit();
        }
    }
}

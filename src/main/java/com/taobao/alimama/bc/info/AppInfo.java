/*
 * Finds the host Application without being handed a Context, by reading the mInitialApplication
 * field of ActivityThread through reflection. It caches the Application together with the package
 * name and version name taken from it. Each getter tries again while its cached value is still
 * null or empty.
 */
package com.taobao.alimama.bc.info;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AppInfo {
    private static Application application;
    private static String packageName;
    private static String versionName;

    /**
     * Synchronized so that concurrent first calls do not run the reflection twice; a null result
     * is not cached, so the lookup repeats on the next call.
     */
    public static synchronized Application getApplication() {
        if (application == null) {
            application = AppInfo.loadApplication();
        }
        return application;
    }

    private static synchronized void setApplication(Application application) {
        AppInfo.application = application;
    }


    private static String getPackageName() {
        if (TextUtils.isEmpty(packageName) && getApplication() != null) {
            packageName = getApplication().getPackageName();
        }
        return packageName;
    }

    private static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            try {
                // If no Application is found, the resulting NullPointerException is caught like
                // any lookup failure, and versionName stays null.
                PackageInfo localPackageInfo = AppInfo.getApplication().getPackageManager().getPackageInfo(AppInfo.getApplication().getPackageName(), 0);
                AppInfo.versionName = localPackageInfo.versionName;
            } catch (Exception e) {
                Log.e("VersionInfo", "Exception", e);
            }
        }
        return versionName;
    }

    private static Application loadApplication() {
        Application application = null;
        try {
            // currentActivityThread is static, hence invoke(null); the field is private, hence
            // setAccessible. Any reflection failure prints a stack trace and yields null.
            Class<?> localClass = Class.forName("android.app.ActivityThread");
            Method method = localClass.getDeclaredMethod("currentActivityThread", new Class[0]);
            Object currentActivityThread = method.invoke(null);
            Field field = localClass.getDeclaredField("mInitialApplication");
            field.setAccessible(true);
            Application app = (Application) field.get(currentActivityThread);
            if (app != null) {
                application = app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return application;
    }

}

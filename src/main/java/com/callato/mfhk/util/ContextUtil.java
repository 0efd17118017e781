/*
 * Holds one Context in a static field set by init. The getters return it unchanged, so init must
 * run before them. getApplication casts it, which requires an Application instance.
 * getSystemService returns null for a null name.
 */
package com.callato.mfhk.util;

import android.app.Application;
import android.content.Context;

public final class ContextUtil {

    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static Application getApplication() {
        return (Application) sAppContext;
    }

    public static Object getSystemService(String name) {
        return name == null ? null : sAppContext.getSystemService(name);
    }

}

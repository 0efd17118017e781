// Stand-in for the user-tracking SDK (com.ut.mini), not served: hits are written to android.util.Log.
package com.ut.mini;

public class UTAnalytics {

    private static final UTAnalytics INSTANCE = new UTAnalytics();

    private final UTTracker defaultTracker = new UTTracker();
    private final UTSceneTracker sceneTracker = new UTSceneTracker();

    public static UTAnalytics getInstance() {
        return INSTANCE;
    }

    public UTTracker getDefaultTracker() {
        return defaultTracker;
    }

    public UTSceneTracker getUTSceneTracker() {
        return sceneTracker;
    }
}

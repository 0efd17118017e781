// Stand-in for the user-tracking SDK (com.ut.mini), not served: scenes are kept in memory and logged.
package com.ut.mini;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UTSceneTracker {

    private final Map<String, Map<String, String>> scenes = new HashMap<>();

    /** Opens a scene; its params are the scene params merged with the page properties. */
    public synchronized void beginScene(String sceneName, Map<String, String> sceneParams, Map<String, String> pageProperties) {
        Map<String, String> params = new HashMap<>();
        if (sceneParams != null) {
            params.putAll(sceneParams);
        }
        if (pageProperties != null) {
            params.putAll(pageProperties);
        }
        scenes.put(sceneName, params);
        Log.d(UTTracker.TAG, "beginScene " + sceneName + " " + params);
    }

    /** Closes the scene and answers its params, or null when it was not open. */
    public synchronized Map<String, String> endScene(String sceneName) {
        Map<String, String> params = scenes.remove(sceneName);
        Log.d(UTTracker.TAG, "endScene " + sceneName + " " + params);
        return params;
    }
}

// Stand-in for the native canvas library (com.taobao.gcanvas), not served: there is no native
// library to load, so the canvas is ready as soon as load() is called; init callbacks run then (at
// once when added after it).
package com.taobao.gcanvas;

import java.util.ArrayList;
import java.util.List;

public class GCanvasJNI {

    private static final List<Runnable> sPending = new ArrayList<>();
    private static boolean sLoaded;

    public static void load() {
        List<Runnable> ready;
        synchronized (GCanvasJNI.class) {
            sLoaded = true;
            ready = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Runnable callback : ready) {
            callback.run();
        }
    }

    public static void addGCanvasInitCallback(Runnable callback) {
        synchronized (GCanvasJNI.class) {
            if (!sLoaded) {
                sPending.add(callback);
                return;
            }
        }
        callback.run();
    }
}

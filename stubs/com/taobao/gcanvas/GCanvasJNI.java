// Stand-in for the native canvas library (com.taobao.gcanvas), not served: there is no native
// library to load, so loading does nothing and init callbacks are never run.
package com.taobao.gcanvas;

public class GCanvasJNI {

    public static void load() {
    }

    public static void addGCanvasInitCallback(Runnable callback) {
    }
}

/*
 * Loads the GCanvas native library and gives GCanvasJNI a callback that registers the tiny image
 * plugin and the canvas trace monitor with their managers.
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import com.alibaba.mobile.canvas.plugin.CanvasPluginManager;
import com.alibaba.mobile.tinycanvas.plugin.TinyPluginManager;
import com.taobao.gcanvas.GCanvasJNI;

public class GCanvasBootstrap {
    /**
     * Synchronized, so concurrent callers do not interleave loading and registration; every call
     * adds another init callback.
     */
    public synchronized static void initCanvas() {
        GCanvasJNI.load();
        registerPlugins();
    }

    public static void registerPlugins() {
        GCanvasJNI.addGCanvasInitCallback(new Runnable() {
            @Override
            public void run() {
                TinyPluginManager.getInstance().registerImagePlugin(new TinyImagePluginImpl());
                CanvasPluginManager.getInstance().registerTracePlugin(new CanvasTraceMonitor());
            }
        });
    }
}

// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: holds the
// image plugin.
package com.alibaba.mobile.tinycanvas.plugin;

public class TinyPluginManager {

    private static final TinyPluginManager INSTANCE = new TinyPluginManager();

    private volatile TinyImagePlugin imagePlugin;

    public static TinyPluginManager getInstance() {
        return INSTANCE;
    }

    public void registerImagePlugin(TinyImagePlugin plugin) {
        this.imagePlugin = plugin;
    }

    public TinyImagePlugin getImagePlugin() {
        return imagePlugin;
    }
}

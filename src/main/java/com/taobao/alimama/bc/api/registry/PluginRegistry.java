package com.taobao.alimama.bc.api.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The loaded plugins, whose services the invoker serves calls from.
 */
public final class PluginRegistry {
    /**
     * Copy-on-write, so the invoker can iterate a snapshot while plugins are being added.
     */
    public final List<Plugin> plugins = new CopyOnWriteArrayList<>();

    public static final class Holder {
        private static final PluginRegistry INSTANCE = new PluginRegistry();

        public static PluginRegistry instance() {
            return INSTANCE;
        }
    }
}

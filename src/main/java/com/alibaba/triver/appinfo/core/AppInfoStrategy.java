/*
 * Three loading strategies, each with a name string; getStrategy maps "syncLoad" to SYNC_LOAD and
 * every other value, null included, to ASYNC_LOAD, so NONE is never parsed.
 */
package com.alibaba.triver.appinfo.core;

public enum AppInfoStrategy {
    ASYNC_LOAD("asyncLoad"),
    SYNC_LOAD("syncLoad"),
    NONE("localLoad");

    private String name;

    AppInfoStrategy(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static AppInfoStrategy getStrategy(String name) {
        AppInfoStrategy appInfoStrategy = ASYNC_LOAD;
        if (SYNC_LOAD.getName().equals(name)) {
            appInfoStrategy = SYNC_LOAD;
        }
        return appInfoStrategy;
    }
}

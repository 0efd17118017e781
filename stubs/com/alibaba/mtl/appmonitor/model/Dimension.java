// Stand-in for the app-monitoring SDK (com.alibaba.mtl.appmonitor), not served: a named dimension.
package com.alibaba.mtl.appmonitor.model;

public class Dimension {
    private final String name;

    public Dimension(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

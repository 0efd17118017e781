// Stand-in for the app-monitoring SDK (com.alibaba.mtl.appmonitor), not served: a named measure.
package com.alibaba.mtl.appmonitor.model;

public class Measure {
    private final String name;

    public Measure(String name) {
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

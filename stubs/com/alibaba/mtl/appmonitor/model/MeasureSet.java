// Stand-in for the app-monitoring SDK (com.alibaba.mtl.appmonitor), not served: the measures of a point.
package com.alibaba.mtl.appmonitor.model;

import java.util.ArrayList;
import java.util.List;

public class MeasureSet {
    private final List<Measure> measures = new ArrayList<>();

    public static MeasureSet create() {
        return new MeasureSet();
    }

    public MeasureSet addMeasure(Measure measure) {
        measures.add(measure);
        return this;
    }

    @Override
    public String toString() {
        return measures.toString();
    }
}

// Stand-in for the Weex engine (org.apache.weex): padding, margin or border of a component, one value an edge.
package org.apache.weex.dom;

import java.util.EnumMap;

public class CSSShorthand {
    public enum EDGE {TOP, BOTTOM, LEFT, RIGHT}

    private final EnumMap<EDGE, Float> mValues = new EnumMap<>(EDGE.class);

    public float get(EDGE edge) {
        Float value = mValues.get(edge);
        return value == null ? 0 : value;
    }

    public void set(EDGE edge, float value) {
        mValues.put(edge, value);
    }
}

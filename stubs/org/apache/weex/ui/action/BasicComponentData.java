// Stand-in for the Weex engine (org.apache.weex): a component's ref, type, styles, attrs and box edges.
package org.apache.weex.ui.action;

import org.apache.weex.dom.CSSShorthand;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;
    private final Map<String, Object> mStyles = new HashMap<>();
    private final Map<String, Object> mAttrs = new HashMap<>();
    private final CSSShorthand mPadding = new CSSShorthand();
    private final CSSShorthand mMargin = new CSSShorthand();
    private final CSSShorthand mBorder = new CSSShorthand();

    public BasicComponentData(String ref, String componentType) {
        mRef = ref;
        mComponentType = componentType;
    }

    /**
     * Styles and attrs are plain hash maps in this stub, where Weex returns its own WXStyle and
     * WXAttr map types.
     */
    public Map<String, Object> getStyles() {
        return mStyles;
    }

    public Map<String, Object> getAttrs() {
        return mAttrs;
    }

    public CSSShorthand getPadding() {
        return mPadding;
    }

    public CSSShorthand getMargin() {
        return mMargin;
    }

    public CSSShorthand getBorder() {
        return mBorder;
    }
}

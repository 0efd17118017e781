// Stand-in for the Weex engine (org.apache.weex): merges a style update into the component named by ref.
package org.apache.weex.ui.action;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.ui.component.WXComponent;

import java.util.Map;

/**
 * The padding, margin, border and byPesudo arguments are ignored here, while Weex also applies the
 * given box edges to the component; this stub only merges the style map.
 */
public class GraphicActionUpdateStyle {
    private final WXSDKInstance mInstance;
    private final String mRef;
    private final Map<String, Object> mStyle;

    public GraphicActionUpdateStyle(WXSDKInstance instance, String ref, Map<String, Object> style, CSSShorthand padding,
                                    CSSShorthand margin, CSSShorthand border, boolean byPesudo) {
        mInstance = instance;
        mRef = ref;
        mStyle = style;
    }

    public void executeActionOnRender() {
        WXComponent component = mInstance.getComponent(mRef);
        if (component != null && mStyle != null) {
            component.getBasicComponentData().getStyles().putAll(mStyle);
        }
    }
}

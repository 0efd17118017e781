// Stand-in for the Weex engine (org.apache.weex): layout values a component sends back, applied to the component itself.
package org.apache.weex.bridge;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.ui.action.GraphicPosition;
import org.apache.weex.ui.component.WXComponent;

public class WXBridgeManager {
    private static final WXBridgeManager sInstance = new WXBridgeManager();

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    private WXComponent find(String instanceId, String ref) {
        WXSDKInstance instance = WXSDKInstance.findInstance(instanceId);
        return instance == null ? null : instance.getComponent(ref);
    }

    /**
     * Applied at once to this component alone, where Weex hands the value to its layout engine on
     * the bridge thread and lays out again.
     */
    public void setStyleWidth(String instanceId, String ref, float value) {
        WXComponent c = find(instanceId, ref);
        if (c != null) {
            GraphicPosition p = c.getLayoutPosition();
            c.updateDemission(p.getTop(), p.getBottom(), p.getLeft(), p.getLeft() + value, c.getLayoutHeight(), value);
        }
    }

    public void setStyleHeight(String instanceId, String ref, float value) {
        WXComponent c = find(instanceId, ref);
        if (c != null) {
            GraphicPosition p = c.getLayoutPosition();
            c.updateDemission(p.getTop(), p.getTop() + value, p.getLeft(), p.getRight(), value, c.getLayoutWidth());
        }
    }

    public void setMargin(String instanceId, String ref, CSSShorthand.EDGE edge, float value) {
        WXComponent c = find(instanceId, ref);
        if (c != null) {
            c.getMargin().set(edge, value);
        }
    }

    public void setPadding(String instanceId, String ref, CSSShorthand.EDGE edge, float value) {
        WXComponent c = find(instanceId, ref);
        if (c != null) {
            c.getPadding().set(edge, value);
        }
    }
}

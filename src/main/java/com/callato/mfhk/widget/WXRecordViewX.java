/*
 * Hosts a RecordViewX as a Weex component of fixed width, centered horizontally on the screen.
 * initComponentHostView sets the size and the left margin in the layout engine before it creates
 * the view. The day prop starts the view's animation, and jsonStr is forwarded unparsed.
 */
package com.callato.mfhk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.callato.mfhk.R;
import com.callato.mfhk.util.HardwareUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.WXBridgeManager;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.action.GraphicActionUpdateStyle;
import org.apache.weex.ui.action.GraphicPosition;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

public class WXRecordViewX extends WXComponent<RecordViewX> {

    private Context mContext;

    public WXRecordViewX(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected RecordViewX initComponentHostView(@NonNull Context context) {
        mContext = context;
        float x1 = context.getResources().getDimension(R.dimen.x1);
        // The width expression reduces to 317 x1, and the height is the full screen height; for
        // example, x1 of 3 gives a width of 951.
        updateSize(HardwareUtil.getScreenWidth() - (HardwareUtil.getScreenWidth() - 317 * x1), HardwareUtil.getScreenHeight());
        // The left margin is half the space left beside that width, which centers the component;
        // for example, on a 1080-wide screen with x1 of 3 it is (1080 - 951) / 2 = 64.5.
        WXBridgeManager.getInstance().setMargin(getInstanceId(),getRef(), CSSShorthand.EDGE.LEFT,(HardwareUtil.getScreenWidth() - (317 * x1))/2);
        return new RecordViewX(context);
    }

    @WXComponentProp(name = "day")
    public void setDay(int day) {
        RecordViewX view = getHostView();
        view.playAnimation(day);
    }

    @WXComponentProp(name = "jsonStr")
    public void setJsonStr(String str){
        RecordViewX view = getHostView();
        view.setJsonStr(str);
    }

    @SuppressLint("RestrictedApi")
    private void updateSize(float width, float height) {
        GraphicPosition graphicPosition = getLayoutPosition();
        // Bottom becomes top plus height and right becomes left plus width, so only the extent
        // changes.
        updateDemission(graphicPosition.getTop(), graphicPosition.getTop() + height, graphicPosition.getLeft(), graphicPosition.getLeft() + width, height, width);
        Map<String, Object> map = new HashMap<>(4);
        map.put("top", graphicPosition.getTop());
        map.put("bottom", graphicPosition.getBottom());
        map.put("left", graphicPosition.getLeft());
        map.put("right", graphicPosition.getRight());
        updateStyle(map);
    }

    @SuppressLint("RestrictedApi")
    private void updateStyle(Map<String, Object> styles) {
        new GraphicActionUpdateStyle(getInstance(), getRef(), styles, getPadding(), getMargin(), getBorder(), false).executeActionOnRender();
        // Width and height reach the layout engine only when at least one of them is non-zero, so
        // a zero-sized result leaves those styles untouched.
        if (getLayoutWidth() != 0 || getLayoutHeight() != 0) {
            WXBridgeManager.getInstance().setStyleWidth(getInstanceId(), getRef(), getLayoutWidth());
            WXBridgeManager.getInstance().setStyleHeight(getInstanceId(), getRef(), getLayoutHeight());
        }
    }

}

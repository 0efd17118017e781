/*
 * Hosts a RecordView as a Weex component that is sized from the screen rather than from its
 * styles. The size is fixed and reported to the layout engine in initComponentHostView before the
 * view exists. The day, point, doublePoint, btnClose and tagStr props are each forwarded to one
 * method on the host view.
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
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.action.GraphicActionUpdateStyle;
import org.apache.weex.ui.action.GraphicPosition;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

public class WXRecordView extends WXComponent<RecordView> {

    private Context mContext;

    public WXRecordView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected RecordView initComponentHostView(@NonNull Context context) {
        mContext = context;
        // getDimension gives pixels, so the insets below are pixel values.
        float x1 = context.getResources().getDimension(R.dimen.x1);
        // 58 x1 is taken off the width and 200 x1 off the height; for example, x1 of 2 on a 720 by
        // 1280 screen gives 604 by 880.
        updateSize(HardwareUtil.getScreenWidth() - 58 * x1, HardwareUtil.getScreenHeight() - 200 * x1);
        return new RecordView(context);
    }

    @WXComponentProp(name = "day")
    public void setDay(int day) {
        RecordView view = getHostView();
        // Each day value starts the view's playAnimation instead of only storing the number.
        view.playAnimation(day);
    }

    @WXComponentProp(name = "point")
    public void setPoint(String str){
        RecordView view = getHostView();
        // The point string is passed through unparsed, and doublePoint below goes to a separate
        // setter.
        view.setPoint(str);
    }

    @WXComponentProp(name = "doublePoint")
    public void setDPoint(String str){
        RecordView view = getHostView();
        view.setDPoint(str);
    }

    @WXComponentProp(name = "btnClose")
    public void setCloseStr(String str){
        RecordView view = getHostView();
        view.setCloseStr(str);
    }

    @WXComponentProp(name = "tagStr")
    public void setTag(String str){
        RecordView view = getHostView();
        view.setTag(str);
    }

    @SuppressLint("RestrictedApi")
    private void updateSize(float width, float height) {
        GraphicPosition graphicPosition = getLayoutPosition();
        // Bottom becomes top plus height and right becomes left plus width, which keeps the
        // current origin.
        updateDemission(graphicPosition.getTop(), graphicPosition.getTop() + height, graphicPosition.getLeft(), graphicPosition.getLeft() + width, height, width);
        Map<String, Object> map = new HashMap<>(4);
        map.put("top", graphicPosition.getTop());
        map.put("bottom", graphicPosition.getBottom());
        map.put("left", graphicPosition.getLeft());
        // The style map carries the four edges read from the same position object, and updateStyle
        // then applies them on the render side.
        map.put("right", graphicPosition.getRight());
        updateStyle(map);
    }

    @SuppressLint("RestrictedApi")
    private void updateStyle(Map<String, Object> styles) {
        // The style update runs on the render side at once, then the measured width and height go
        // back to the layout engine only when the width or the height is not zero.
        new GraphicActionUpdateStyle(getInstance(), getRef(), styles, getPadding(), getMargin(), getBorder(), false).executeActionOnRender();
        if (getLayoutWidth() != 0 || getLayoutHeight() != 0) {
            WXBridgeManager.getInstance().setStyleWidth(getInstanceId(), getRef(), getLayoutWidth());
            WXBridgeManager.getInstance().setStyleHeight(getInstanceId(), getRef(), getLayoutHeight());
        }
    }
}

/*
 * Renders text with a two-color gradient as a Weex component whose size is computed from the text.
 * The constructor reads the fontSize style and the gradient attribute once into mFontSize and
 * mColors. Each text update then resizes the component, pushes that size to the layout engine, and
 * hands the text, size and colors to the host view.
 */
package com.callato.mfhk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.callato.mfhk.util.HardwareUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.WXBridgeManager;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.action.GraphicActionUpdateStyle;
import org.apache.weex.ui.action.GraphicPosition;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

public class WXGradientTextView extends WXComponent<GradientShaderTextView> {

    private Context mContext;
    private int[] mColors = new int[2];
    private int mFontSize;

    public WXGradientTextView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // fontSize must be present, or requireNonNull throws. After "wx" is removed, the rest must
        // be a plain integer, or parseInt throws NumberFormatException.
        String size = Objects.requireNonNull(basicComponentData.getStyles().get("fontSize")).toString();
        size = size.replace("wx", "");
        int s = Integer.parseInt(size);
        // The size is multiplied by HardwareUtil.getDensity(); for example, 14 at 3.0 gives 42.
        mFontSize = (int) (s * HardwareUtil.getDensity());
        String colorStr = Objects.requireNonNull(basicComponentData.getAttrs().get("gradient")).toString();
        // Only entries 1 and 2 of the comma-split value become colors, so the value needs at least
        // three entries; in "a, #FF0000, #0000FF" the colors are red and blue.
        String[] array = colorStr.split(",");
        mColors[0] = Color.parseColor(array[1].trim());
        mColors[1] = Color.parseColor(array[2].trim());
    }

    @Override
    protected GradientShaderTextView initComponentHostView(@NonNull Context context) {
        mContext = context;
        return new GradientShaderTextView(context);
    }

    @WXComponentProp(name = "gradient")
    public void setGradient(String gradient) {
    }

    @SuppressLint({"Range", "RestrictedApi"})
    @WXComponentProp(name = "text")
    public void setText(String text) {
        GradientShaderTextView view = getHostView();
        // Each character is counted as one font size wide, and the height is 1.2 font sizes; for
        // example, "Hello" at 42 gives 210 by 50.4.
        float width = mFontSize * text.length();
        float height = (float) (1.2 * mFontSize);
        updateSize(width, height);
        view.setText(text);
        view.setFontSize(mFontSize);
        view.setColors(mColors);
        view.setTextColor(Color.WHITE);
    }

    @SuppressLint("RestrictedApi")
    private void updateSize(float width, float height) {
        GraphicPosition graphicPosition = getLayoutPosition();
        // Bottom and right are the current top and left plus the given height and width, so the
        // component keeps its origin.
        updateDemission(graphicPosition.getTop(), graphicPosition.getTop() + height, graphicPosition.getLeft(),
                graphicPosition.getLeft() + width, height, width);
        Map<String, Object> map = new HashMap<>(4);
        map.put("top", graphicPosition.getTop());
        map.put("bottom", graphicPosition.getBottom());
        map.put("left", graphicPosition.getLeft());
        map.put("right", graphicPosition.getRight());
        updateStyle(map);
    }

    @SuppressLint("RestrictedApi")
    private void updateStyle(Map<String, Object> styles) {
        new GraphicActionUpdateStyle(getInstance(), getRef(), styles, getPadding(), getMargin(), getBorder(), false)
                .executeActionOnRender();
        if (getLayoutWidth() != 0 || getLayoutHeight() != 0) {
            WXBridgeManager.getInstance().setStyleWidth(getInstanceId(), getRef(), getLayoutWidth());
            WXBridgeManager.getInstance().setStyleHeight(getInstanceId(), getRef(), getLayoutHeight());
        }
    }

}

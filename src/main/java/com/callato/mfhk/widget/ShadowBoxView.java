/*
 * Exposes an FpShadowLayout to Weex as a container component. The constructor adjusts padding in
 * the layout engine, and then the color and radius props configure the shadow on the host view.
 */
package com.callato.mfhk.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.callato.mfhk.R;
import com.mxy.fpshadowlayout.FpShadowLayout;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.WXBridgeManager;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

public class ShadowBoxView extends WXVContainer<FpShadowLayout> {

    private Context mContext;

    public ShadowBoxView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // Top and left padding are sent back doubled. For example, a declared top of 8 becomes 16,
        // while right and bottom keep their declared values.
        WXBridgeManager.getInstance().setPadding(getInstanceId(),getRef(), CSSShorthand.EDGE.TOP,basicComponentData.getPadding().get(CSSShorthand.EDGE.TOP)*2);
        WXBridgeManager.getInstance().setPadding(getInstanceId(),getRef(), CSSShorthand.EDGE.LEFT,basicComponentData.getPadding().get(CSSShorthand.EDGE.LEFT)*2);

    }

    @Override
    protected FpShadowLayout initComponentHostView(@NonNull Context context) {
        // setRadius reads resources through this field, so it depends on the host view having been
        // created first.
        mContext = context;
        return new FpShadowLayout(context);
    }

    @WXComponentProp(name = "color")
    public void setColor(String color){
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        getHostView().setShadowColor(Color.parseColor(color));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @WXComponentProp(name = "radius")
    public void setRadius(String radius){
        // Elevation is the x3 dimension in pixels as returned by getDimension; setElevation needs
        // API 21, hence the annotation.
        float r = mContext.getResources().getDimension(R.dimen.x3);
        getHostView().setElevation(r);
    }

    @WXComponentProp(name = "x")
    public void setX(String x){
    }

    @WXComponentProp(name = "y")
    public void setY(String y){
    }
}

// Stand-in for the Weex engine (org.apache.weex): a native component; its host view is built by the instance's factory.
package org.apache.weex.ui.component;

import android.content.Context;
import android.view.View;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.action.GraphicPosition;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    private final GraphicPosition mLayoutPosition = new GraphicPosition(0, 0, 0, 0);
    private float mLayoutWidth;
    private float mLayoutHeight;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mBasicComponentData = basicComponentData;
        // The component registers itself with the instance as soon as it is constructed. In Weex,
        // the render manager does this registration when the add-element or create-body action
        // runs.
        instance.addComponent(getRef(), this);
    }

    protected abstract T initComponentHostView(Context context);

    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(mInstance.getContext());
        }
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public String getRef() {
        return mBasicComponentData.mRef;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public BasicComponentData getBasicComponentData() {
        return mBasicComponentData;
    }

    public CSSShorthand getPadding() {
        return mBasicComponentData.getPadding();
    }

    public CSSShorthand getMargin() {
        return mBasicComponentData.getMargin();
    }

    public CSSShorthand getBorder() {
        return mBasicComponentData.getBorder();
    }

    public GraphicPosition getLayoutPosition() {
        return mLayoutPosition;
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }

    public void updateDemission(float top, float bottom, float left, float right, float height, float width) {
        mLayoutPosition.update(top, bottom, left, right);
        mLayoutHeight = height;
        mLayoutWidth = width;
    }
}

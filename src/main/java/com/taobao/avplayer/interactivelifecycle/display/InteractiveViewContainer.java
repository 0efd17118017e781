/*
 * Wraps one FrameLayout, created on the context's activity, into which component views and overlay
 * views are added and removed. Both kinds go into the same layout, so overlays simply stack in the
 * order they are added, with no separate layer.
 */
package com.taobao.avplayer.interactivelifecycle.display;

import android.view.View;
import android.widget.FrameLayout;

import com.taobao.avplayer.DWContext;

/**
 * 互动容器
 *
 */
public class InteractiveViewContainer {
    private static final String TAG = "DWInteractiveView";
    private DWContext context;
    private FrameLayout container;

    public InteractiveViewContainer(DWContext playerContext) {
        context = playerContext;
        container = new FrameLayout(context.getActivity());
    }

    public View getView() {
        return container;
    }

    public void addView(View componentView, FrameLayout.LayoutParams layoutParams) {
        // The caller's layout params place the view within the frame.
        container.addView(componentView, layoutParams);
    }

    public void addOverlayView(View componentView, FrameLayout.LayoutParams layoutParams) {
        container.addView(componentView, layoutParams);
    }

    public void removeView(View interactiveView) {
        container.removeView(interactiveView);
    }

    public void removeOverlayView(View covView) {
        container.removeView(covView);
    }
}

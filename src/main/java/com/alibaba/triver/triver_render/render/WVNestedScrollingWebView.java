/*
 * Web view that takes part in Android nested scrolling as a child, so an enclosing
 * nested-scrolling parent can consume vertical drags before and after the web core handles them.
 * coreDispatchTouchEvent starts a vertical nested scroll on down and offers each move to the
 * parent through dispatchNestedPreScroll. It then passes a copied, shifted event to the core and
 * reports the remaining distance through dispatchNestedScroll, stopping the nested scroll on up or
 * cancel. The NestedScrollingChild methods all delegate to one NestedScrollingChildHelper.
 */
package com.alibaba.triver.triver_render.render;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.uc.webview.export.extension.UCExtension;

public class WVNestedScrollingWebView extends WMLTRWebView implements NestedScrollingChild {
    /**
     * Raw y of the previous event in this view's coordinates, taken before any offset is applied;
     * each move's delta is computed from it.
     */
    public int lastTouchY;
    /**
     * Total vertical shift applied to events during the current gesture, reset to 0 on each down.
     */
    public int nestedScrollOffset;
    /**
     * Reused output arrays for the helper; by argument position, scrollOffset receives the
     * distance the parent consumed and scrollConsumed receives the view's shift in the window.
     */
    private final int[] scrollConsumed = new int[2];
    private final int[] scrollOffset = new int[2];
    private NestedScrollingChildHelper nestedScrollingHelper;

    public WVNestedScrollingWebView(Context context, Page page) {
        super(context, page);

        // The helper must exist before the enable call, since setNestedScrollingEnabled delegates
        // to it.
        nestedScrollingHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean coreDispatchTouchEvent(MotionEvent event) {
        UCExtension ucExtension = getUCExtension();

        if (ucExtension != null) {
            // keep parents from intercepting touches while the UC core asks to ignore them
            if (ucExtension.ignoreTouchEvent()) {
                requestDisallowInterceptTouchEvent(true);
            } else {
                requestDisallowInterceptTouchEvent(false);
            }
        }

        // A copy is shifted and dispatched, so the caller's event keeps its original coordinates.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        if (action == MotionEvent.ACTION_DOWN) {
            nestedScrollOffset = 0;
        }
        final int y = (int)motionEvent.getY();
        boolean result = false;
        // Shifts accumulated earlier in this gesture are applied to the copy before it reaches the
        // core.
        motionEvent.offsetLocation(0, nestedScrollOffset);
        RVLogger.d("ypz", "coreDispatchTouchEvent: " + nestedScrollOffset + " " + lastTouchY);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                result = super.coreDispatchTouchEvent(motionEvent);
                lastTouchY = y;
                // Only the vertical axis is offered to parents, and the down event reaches the
                // core before the nested scroll starts.
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up. Example: lastTouchY 500 and y 480 give 20; if
                // the parent consumes 8, then 12 remains and is later passed to the parent as
                // unconsumed.
                int deltaY = lastTouchY - y;
                if (dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed)) {
                    // parent dealt with the scroll already
                    deltaY -= scrollOffset[1];
                    // lastTouchY is moved by the view's own window shift, so the next move's delta
                    // excludes the distance the view itself moved.
                    lastTouchY = y - scrollConsumed[1];
                    motionEvent.offsetLocation(0, -scrollConsumed[1]);
                    nestedScrollOffset += scrollConsumed[1];
                }
                result = super.coreDispatchTouchEvent(motionEvent);
                // After the core has handled the move, the remaining deltaY is reported as
                // unconsumed; any window shift written back is added to the event copy and to
                // nestedScrollOffset.
                if (dispatchNestedScroll(0, scrollConsumed[1], 0, deltaY, scrollConsumed)) {
                    motionEvent.offsetLocation(0, scrollConsumed[1]);
                    nestedScrollOffset += scrollConsumed[1];
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Up and cancel both end the nested scroll after the core receives the event.
                result = super.coreDispatchTouchEvent(motionEvent);
                stopNestedScroll();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                result = super.coreDispatchTouchEvent(motionEvent);
                stopNestedScroll();
                break;
            }
            // Other actions, such as extra pointers, are not dispatched to the core and return
            // false.
            default:
                break;
        }
        return result;
    }

    // Nested Scroll implements
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
        int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollingHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}

/*
 * Black frame layout around the video that filters touches and can run gestures. Gestures stay off
 * until initGesture builds a handler and detector for this view. dispatchTouchEvent may swallow
 * events in full screen. onTouchEvent first lets an optional interceptor veto the event, then
 * feeds the detector only in the MID lifecycle state reported by onLifecycleChanged, and only when
 * the screen and embed state allow.
 */
package com.taobao.avplayer;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.taobao.avplayer.common.LifecycleListener;
import com.taobao.avplayer.common.TouchInterceptor;
import com.taobao.avplayer.common.TouchUpListener;
import com.taobao.avplayer.gesture.DWGestureHandler;
import com.taobao.avplayer.utils.ScreenUtils;

class DWTouchLayout extends FrameLayout implements LifecycleListener {
    private GestureDetector gestureDetector;
    private DWContext context;
    private TouchInterceptor touchInterceptor;
    private TouchUpListener touchListener;
    private DWLifecycleType lifecycleType;
    private boolean gestureEnabled;
    private DWGestureHandler gestureHandler;
    /**
     * True until the first window attach clears it, so the switch to full screen runs once.
     */
    private boolean attached = true;

    public DWTouchLayout(DWContext dwContext) {
        super(dwContext.getActivity());
        context = dwContext;
        setBackgroundColor(getResources().getColor(android.R.color.black));
    }

    public void initGesture() {
        // Repeat calls are ignored, keeping the first handler and detector.
        if (!gestureEnabled) {
            gestureEnabled = true;
            gestureHandler = new DWGestureHandler(context, this);
            gestureDetector = new GestureDetector(context.getActivity(), gestureHandler);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // only on the first attach, when the video starts outside the normal screen
        if (context.getInitScreenType() != DWVideoScreenType.NORMAL && attached) {
            attached = false;
            context.getVideo().toFullScreen();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With small-window support, the layout is not clickable while floating.
        if (context != null && context.mNeedSmallWindow) {
            if (context.isFloating()) {
                this.setClickable(false);
            } else {
                this.setClickable(true);
            }
        }
        if (context == null) {
            return super.dispatchTouchEvent(event);
        }
        if (context.screenType() == DWVideoScreenType.PORTRAIT_FULL_SCREEN ||
            context.screenType() == DWVideoScreenType.LANDSCAPE_FULL_SCREEN) {
            // In either full-screen type, a system UI visibility other than the flag value 4102
            // returns true, consuming the event before children see it; context.getWindow() is
            // used when non-null, else the activity's window.
            if (4102 != ScreenUtils.getSystemUiVisibility(context.getWindow() == null ?
                context.getActivity().getWindow() : context.getWindow())) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = false;

        // A veto returns false, skipping the default handling too.
        if (touchInterceptor != null && touchInterceptor.intercept(event)) {
            return false;
        }

        // lifecycleType is null until onLifecycleChanged runs, so gestures are off until MID
        // arrives; normal screen in an embedded context always takes the default path.
        if ((!context.getNeedGesture() && context.screenType() == DWVideoScreenType.NORMAL)||
                lifecycleType != DWLifecycleType.MID ||
                (!context.getNeedGesture() && context.mPlayContext != null && context.mPlayContext.mEmbed)
                || (context.screenType() == DWVideoScreenType.NORMAL && context.mPlayContext != null && context.mPlayContext.mEmbed)) {
            return super.onTouchEvent(event);
        }

        if (gestureEnabled) {
            boolean handled = false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handled = gestureHandler.handleUp();
                gestureHandler.reset();
                if (handled && touchListener != null) {
                  touchListener.onTouchUp(event);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                gestureHandler.cancel();
                gestureHandler.reset();
            }
            // If the handler took the up event, the short-circuit keeps the detector from seeing
            // it.
            result = handled || gestureDetector.onTouchEvent(event);
            return result || super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        this.touchInterceptor = interceptor;
    }

    @Override
    public void onLifecycleChanged(DWLifecycleType lifecycle) {
        this.lifecycleType = lifecycle;
        // Leaving MID dismisses the handler; before initGesture the handler is null and this is
        // skipped.
        if (lifecycleType != DWLifecycleType.MID && gestureHandler != null) {
            gestureHandler.dismiss();
        }
    }
}

/*
 * Lets a floating view be dragged by touch and then slides it to the nearer left or right screen
 * edge, keeping it between a top offset and a bottom limit. onLayout must run first, since it
 * records the screen and view sizes that the touch handling and the snap math read. onTouch turns
 * each touch sequence into either a tap or a drag that moves the view under the finger. On
 * release, animateToEdge runs the snap, and the animating flag blocks release handling until it
 * ends.
 */
package com.alibaba.triver.content;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class DraggableView extends FrameLayout implements View.OnClickListener,
    View.OnTouchListener {

    private int halfScreenWidth;
    private int screenWidth;
    private int screenHeight;
    private float viewWidth;
    private float viewHeight;
    /**
     * Largest y the view may rest at after a snap: screen height minus the top offset minus view
     * height, so the gap left below the view equals the top offset.
     */
    private int bottomLimitY;

    private boolean dragging = false;
    /**
     * Edge the view last snapped to, 0 for left and 1 for right as set in onTouch; a tap reports
     * it unchanged.
     */
    private int defaultDirection;
    private float touchDownX = 0;
    private float touchDownY = 0;
    private float viewX = 0;
    private float viewY = 0;
    /**
     * Smallest y allowed after a snap; through bottomLimitY it also sets the margin kept below the
     * view.
     */
    private int suckedOffsetY;
    private DragCallback listener;
    /**
     * True while the snap animation runs; during that time a release neither snaps nor reports a
     * tap.
     */
    private boolean animating;

    public DraggableView(Context context) {
        super(context);
        setOnTouchListener(this);
        setOnClickListener(this);
    }

    public void setSuckedOffsetY(int suckedOffsetY) {
        this.suckedOffsetY = suckedOffsetY;
        // Sizes stay zero until onLayout has run, so the limit is only recomputed here once they
        // are known; otherwise onLayout computes it.
        if (screenHeight > 0 && viewHeight > 0) {
            this.bottomLimitY = (int) (screenHeight - suckedOffsetY - viewHeight);
        }
    }

    public void setListener(DragCallback listener) {
        this.listener = listener;
    }

    public void setDefaultDirection(int direction){
        this.defaultDirection = direction;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {
            // Uses the display size when a WindowManager is available and falls back to the
            // parent's measured size; any failure is logged and leaves the earlier values in
            // place.
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                screenWidth = windowManager.getDefaultDisplay().getWidth();
                screenHeight = windowManager.getDefaultDisplay().getHeight();
            } else {
                ViewGroup parent = (ViewGroup) this.getParent();
                screenWidth = parent.getMeasuredWidth();
                screenHeight = parent.getMeasuredHeight();
            }
            this.halfScreenWidth = screenWidth / 2;
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            bottomLimitY = (int) (screenHeight - suckedOffsetY - viewHeight);
        } catch (Exception e) {
            Log.e("MovingView", "onLayout get screen width error", e);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                setAlpha(0.8f);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag only once the finger is more than 20 pixels from the
                // down point on either axis, so small jitter still ends as a tap.
                boolean isMovement = Math.abs(event.getRawY() - touchDownY) > 20 ||
                    Math.abs(event.getRawX() - touchDownX) > 20;
                if (!dragging && isMovement) {
                    dragging = true;
                    if (listener != null) {
                        listener.onDragStart(this);
                    }
                    setAlpha(1f);
                }
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(1f);
                if (!animating) {
                    // No drag happened, so the current edge is reported unchanged before the tap.
                    if (!dragging) {
                        if (listener != null) {
                            listener.onSnapEnd(this, defaultDirection);
                            listener.onTap(view);
                        }
                        break;
                    }
                    if (listener != null) {
                        listener.onDragEnd(this);
                    }
                    // snap to the nearest side edge and keep y inside the allowed range
                    float startX = viewX;
                    float startY = viewY;
                    float endX;
                    float endY = startY;
                    // Example: screen width 1080 and view width 120; viewX 600 exceeds 540, so
                    // endX becomes 960 and direction 1.
                    if (startX > halfScreenWidth) {
                        endX = screenWidth - viewWidth;
                        defaultDirection = 1;
                    } else {
                        endX = 0;
                        defaultDirection = 0;
                    }
                    // Example: screen height 1920, offset 100 and view height 120 give
                    // bottomLimitY 1700, so a view released at y 1800 snaps back to 1700.
                    if (startY < suckedOffsetY) {
                        endY = suckedOffsetY;
                    } else if (startY > bottomLimitY) {
                        endY = bottomLimitY;
                    }
                    animateToEdge(defaultDirection, startX, endX, startY, endY);
                    // Cleared before the check below, so the finished drag does not move the view
                    // back to the release point.
                    dragging = false;
                }
                break;
        }
        // Centres the view on the finger in raw screen coordinates; returning true consumes the
        // event, while false lets the view's own touch handling see it.
        if (dragging) {
            viewX = event.getRawX() - viewWidth / 2;
            viewY = event.getRawY() - viewHeight / 2;
            setX(viewX);
            setY(viewY);
            return true;
        }
        return false;
    }

    /**
     * Moves x and y together to the snap target over 200 ms, bracketed by onSnapStart and
     * onSnapEnd.
     */
    private void animateToEdge(final int direction, float startX, float endX, float startY, float endY) {
        ObjectAnimator animationX = ObjectAnimator.ofFloat(DraggableView.this, "x", startX, endX);
        ObjectAnimator animationY = ObjectAnimator.ofFloat(DraggableView.this, "y", startY, endY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (listener != null) {
                    listener.onSnapStart(DraggableView.this);
                }
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onSnapEnd(DraggableView.this, direction);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.setDuration(200);
        animatorSet.play(animationX).with(animationY);
        animatorSet.start();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Drag start and end surround a drag, snap start and end surround the edge animation, and tap
     * follows a release without dragging.
     */
    public interface DragCallback {
        void onDragStart(View view);

        void onDragEnd(View view);

        void onSnapStart(View view);

        void onSnapEnd(View view, int direction);

        void onTap(View view);
    }
}

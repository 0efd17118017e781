/*
 * Turns a downward drag on the content into a vertical offset shared by content and header.
 * onInterceptTouchEvent and onTouchEvent both watch for a downward move past the touch slop while
 * the content is at its top. Once dragging, each move goes through onPull, which clamps the
 * distance, moves the views via applyOffset, updates the header's progress and state and calls the
 * listeners. On release, onRelease either opens the header in the refreshing state or closes it,
 * both through setRefreshing, which animates the offset. The header is inserted as child 0, and
 * the content is the first other child.
 */
package com.alibaba.triver.triver_render.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-down layout around a page's render view. Pulling the content down while it is scrolled to
 * its top moves it and reveals the header above it.
 * <ul>
 * <li>Past the pull-refresh distance the reach listener's onReachDistance is called once per
 * gesture; answering true ends the gesture there.</li>
 * <li>Released past the distance to refresh, with a header that can refresh, the layout stays open
 * in the refreshing state and calls onRefresh, until setRefreshing(false).</li>
 * <li>Every release calls onPullFinish; the pull listener hears each distance and state.</li>
 * </ul>
 * Distances are in pixels of content movement. The content moves half as far as the finger.
 */
public class TriverSwipeRefreshLayout extends FrameLayout {

    /**
     * Called once per gesture, when the clamped pull first reaches pullRefreshDistance; returning
     * true closes the header at once and the rest of the gesture is ignored.
     */
    public interface ReachDistanceRefreshListener {
        boolean onReachDistance();

        /**
         * Called on every release, including the forced release after onReachDistance returns
         * true, before the layout decides whether to refresh.
         */
        void onPullFinish();

        /**
         * Called only from setRefreshing(true, true), and only when the layout was not already
         * refreshing, so two such calls in a row notify once.
         */
        void onRefresh();
    }

    public interface PullRefreshListener {
        void onRefreshStateChanged(RefreshHeader.RefreshState preState, RefreshHeader.RefreshState curState);

        /**
         * Gets the clamped content offset in px, truncated to int, on each move of a drag.
         */
        void onPullDistance(int y);

        void onPullRefresh();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATION_DURATION = 200;

    private boolean pullDownEnabled;
    private boolean pullUpEnabled;
    private boolean secondFloorEnabled;
    private boolean headerEnabled = true;
    private boolean bottomEnabled;
    /**
     * Pull offset at which onReachDistance fires; 0 or less turns that call off.
     */
    private int pullRefreshDistance;
    /**
     * A release at or past this offset refreshes, and header progress is measured against it; 0 or
     * less means no pull ever refreshes.
     */
    private int distanceToRefresh;

    private RefreshHeader header;
    private ReachDistanceRefreshListener reachDistanceRefreshListener;
    private PullRefreshListener pullRefreshListener;

    /**
     * Downward movement must exceed this system slop in px before a pull starts, so taps and small
     * jitters still reach the content.
     */
    private final int touchSlop;
    /**
     * The point the pull is measured from; it is reset to the current y when dragging begins, so
     * the content does not jump by the slop.
     */
    private float downY;
    /**
     * True from the moment the pull is recognized until up or cancel; while it is true,
     * onInterceptTouchEvent takes the events from the content.
     */
    private boolean dragging;
    /**
     * Set when the reach listener takes the pull over; later moves and the up are ignored until
     * the next down.
     */
    private boolean gestureEnded;
    /**
     * Makes onReachDistance fire at most once per gesture; it is cleared on each down.
     */
    private boolean reached;
    /**
     * Current translation of the content in px: 0 is closed, and the header height is fully open.
     */
    private float offset;
    private ValueAnimator animator;

    public TriverSwipeRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Gives the layout a header from the start; since setHeaderView ignores null, header stays
        // non-null afterwards.
        setHeaderView(new BasicRefreshHeader(context));
    }

    public void setPullDownEnabled(boolean enabled) {
        this.pullDownEnabled = enabled;
    }

    public void setPullUpEnabled(boolean enabled) {
        this.pullUpEnabled = enabled;
    }

    public void setSecondFloorEnabled(boolean enabled) {
        this.secondFloorEnabled = enabled;
    }

    public void setHeaderEnabled(boolean enabled) {
        this.headerEnabled = enabled;
        if (header != null) {
            // INVISIBLE keeps the header in layout, so its height still sets the refreshing offset
            // while it is not drawn.
            header.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setBottomEnabled(boolean enabled) {
        this.bottomEnabled = enabled;
    }

    public void setPullRefreshDistance(int distance) {
        this.pullRefreshDistance = distance;
    }

    public void setDistanceToRefresh(int distance) {
        this.distanceToRefresh = distance;
    }

    public void setReachDistanceRefreshListener(ReachDistanceRefreshListener listener) {
        this.reachDistanceRefreshListener = listener;
    }

    public void setOnPullRefreshListener(PullRefreshListener listener) {
        this.pullRefreshListener = listener;
    }

    /**
     * Replaces the header; the new one keeps the text style of the one it replaces.
     */
    public void setHeaderView(RefreshHeader headerView) {
        if (headerView == null) {
            return;
        }
        if (header != null) {
            // The style is carried over before the old header is removed.
            headerView.setHeaderStyle(header.getHeaderStyle());
            removeView(header);
        }
        header = headerView;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // Index 0 draws the header beneath the content and keeps getTarget from picking it.
        addView(header, 0, params);
        header.setVisibility(headerEnabled ? View.VISIBLE : View.INVISIBLE);
        // Places the new header for the current offset, since its height may differ from the old
        // header's.
        applyOffset(offset);
    }

    public RefreshHeader getRefresHeader() {
        return header;
    }

    public boolean isRefreshing() {
        return header != null && header.getRefreshState() == RefreshHeader.RefreshState.REFRESHING;
    }

    public void setRefreshing(boolean refreshing) {
        setRefreshing(refreshing, false);
    }

    /**
     * Opens the header in the refreshing state (and with notify, calls the refresh listeners), or
     * closes it.
     */
    public void setRefreshing(boolean refreshing, boolean notify) {
        if (refreshing) {
            // Read before changeState, so a repeated setRefreshing(true, true) does not notify
            // again.
            boolean wasRefreshing = isRefreshing();
            changeState(RefreshHeader.RefreshState.REFRESHING);
            // Opens to exactly the header's height, so the whole header shows above the content.
            animateOffsetTo(getRefreshingOffset());
            if (notify && !wasRefreshing) {
                if (reachDistanceRefreshListener != null) {
                    reachDistanceRefreshListener.onRefresh();
                }
                if (pullRefreshListener != null) {
                    pullRefreshListener.onPullRefresh();
                }
            }
        } else {
            // Closing returns to NONE and offset 0 from any state, including in the middle of a
            // pull.
            changeState(RefreshHeader.RefreshState.NONE);
            animateOffsetTo(0);
        }
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) {
                return child;
            }
        }
        return null;
    }

    /**
     * True while the content can still scroll towards its top; in that case a downward drag
     * scrolls it instead of pulling.
     */
    private boolean canTargetScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing nothing is intercepted, so the content receives all touches until
        // setRefreshing(false).
        if (!pullDownEnabled || isRefreshing()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                gestureEnded = false;
                reached = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement counts: dy must exceed the slop, and the content must be
                // at its top.
                if (!dragging && !gestureEnded && ev.getY() - downY > touchSlop && !canTargetScrollUp()) {
                    dragging = true;
                    // Restarting from here means the pull begins at zero rather than at half the
                    // slop.
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the content and sends it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullDownEnabled || isRefreshing()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                reached = false;
                gestureEnded = false;
                // Claiming the down keeps the later events of the gesture coming here when no
                // child consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // When no child took the down, the framework sends later events straight here
                // without calling onInterceptTouchEvent, so the drag start must be detected again
                // in this method.
                if (!dragging && !gestureEnded && ev.getY() - downY > touchSlop && !canTargetScrollUp()) {
                    dragging = true;
                    downY = ev.getY();
                }
                if (!dragging || gestureEnded) {
                    return true;
                }
                // Example: a finger 300 px below the drag start gives 150 px; moving back above
                // the start gives 0, never a negative offset.
                onPull(Math.max(0, (ev.getY() - downY) * DRAG_RATE));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture already ended by the reach listener was released in onPull, so
                // onRelease does not run twice.
                if (dragging && !gestureEnded) {
                    onRelease();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void onPull(float distance) {
        // Caps the pull at 1.5 times the larger of the refresh distance and the header height: a
        // distance of 100 and a header of 80 allow at most 150 px.
        float max = Math.max(distanceToRefresh, getRefreshingOffset()) * 1.5f;
        if (max > 0) {
            distance = Math.min(distance, max);
        }
        applyOffset(distance);
        // Progress is offset over refresh distance, so 150 over 100 gives 1.5; the step is skipped
        // when the distance is 0, which avoids dividing by it.
        if (header != null && distanceToRefresh > 0) {
            header.setProgress(distance / distanceToRefresh);
        }
        if (pullRefreshListener != null) {
            pullRefreshListener.onPullDistance((int) distance);
        }
        boolean canRefresh = header != null && header.canRefresh() && distanceToRefresh > 0;
        // With a header that cannot refresh, such as BasicRefreshHeader, the state stays
        // PULL_TO_REFRESH however far the pull goes, so a release closes.
        changeState(canRefresh && distance >= distanceToRefresh
                ? RefreshHeader.RefreshState.RELEASE_TO_REFRESH : RefreshHeader.RefreshState.PULL_TO_REFRESH);
        if (!reached && pullRefreshDistance > 0 && distance >= pullRefreshDistance) {
            reached = true;
            if (reachDistanceRefreshListener != null && reachDistanceRefreshListener.onReachDistance()) {
                // The listener took the pull over: the gesture ends here.
                gestureEnded = true;
                // With gestureEnded set, onRelease closes the header even if the pull had reached
                // RELEASE_TO_REFRESH.
                onRelease();
            }
        }
    }

    private void onRelease() {
        if (reachDistanceRefreshListener != null) {
            // Called before the refresh decision, so the listener sees the finish before any
            // onRefresh.
            reachDistanceRefreshListener.onPullFinish();
        }
        // The state that onPull set last decides the outcome: a refresh starts only from
        // RELEASE_TO_REFRESH.
        if (!gestureEnded && header != null && header.getRefreshState() == RefreshHeader.RefreshState.RELEASE_TO_REFRESH) {
            setRefreshing(true, true);
        } else {
            setRefreshing(false);
        }
    }

    private void changeState(RefreshHeader.RefreshState state) {
        // Skipping an unchanged state keeps the pull listener from hearing the same state on every
        // move.
        if (header == null || header.getRefreshState() == state) {
            return;
        }
        RefreshHeader.RefreshState preState = header.getRefreshState();
        header.changeToState(state);
        if (pullRefreshListener != null) {
            pullRefreshListener.onRefreshStateChanged(preState, state);
        }
    }

    /**
     * The offset at which the header is fully shown is its measured height; if it has not been
     * measured yet, as before the first layout, it is measured here.
     */
    private int getRefreshingOffset() {
        if (header == null) {
            return 0;
        }
        int height = header.getMeasuredHeight();
        if (height <= 0) {
            header.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = header.getMeasuredHeight();
        }
        return height;
    }

    private void animateOffsetTo(float target) {
        // A running animation is cancelled first so two animations never write the offset at once;
        // if the offset is already at the target, nothing new starts.
        if (animator != null) {
            animator.cancel();
        }
        if (offset == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through applyOffset, so offset follows the animation and a later
                // pull or animation continues from it.
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void applyOffset(float value) {
        offset = value;
        View target = getTarget();
        if (target != null) {
            target.setTranslationY(value);
        }
        if (header != null) {
            // Keeps the header's bottom on the content's top: a header of 80 px at offset 30 gets
            // -50 and shows its lower 30 px, and offset 0 hides it fully above.
            header.setTranslationY(value - getRefreshingOffset());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout may change the header's height, so the translations are recomputed for the
        // current offset.
        applyOffset(offset);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running animation from moving views after detach.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}

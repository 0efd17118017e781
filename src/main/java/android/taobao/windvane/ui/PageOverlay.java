/*
 * Manages overlays drawn over a target view: a waiting view, an error view wrapped in a
 * LinearLayout container, a navigation bar reference and a sliding tip bar. Each overlay is
 * attached to the target view's parent. If adding it there throws, it goes to the grandparent
 * instead. The target must therefore already be in a view hierarchy for anything to appear. Show
 * and hide methods only toggle visibility and bring the overlay to front, creating default
 * WebWaitingView or WebErrorView instances lazily. The paused flag is only stored and reported;
 * none of these methods consult it.
 */
package android.taobao.windvane.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.taobao.windvane.view.AbstractNaviBar;
import android.taobao.windvane.view.WebErrorView;
import android.taobao.windvane.view.WebWaitingView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Page页面的遮罩层。现在里面有等待页面和错误页面。其他依赖前端实现，如：吐司
 *
 */
public class PageOverlay {

    private Context context;
    private View targetView;
    private View waitingView = null;
    private View errorView = null;
    /**
     * Holds whatever error view is set; its visibility, not the error view's own, decides whether
     * the error page shows, and it is built in the constructor so it is never null.
     */
    private LinearLayout errorContainer;
    private AbstractNaviBar naviBar = null;
    private TextView tipView = null;

    private boolean paused = false;
    /**
     * Cleared by the first tap on a tip so later taps no longer cut the hide short; nothing in
     * this class sets it back to true.
     */
    private boolean autoHide = true; //记录是否用户已经取消吐司
    /**
     * Guards setErrorView against re-entry: a call that finds it already true does nothing.
     */
    private AtomicBoolean errorAttaching = new AtomicBoolean(false);
    /**
     * Follows the container visibility only as changed by showError and hideError; setErrorView
     * hides the container without clearing this flag.
     */
    private boolean errorShowing = false;

    public PageOverlay(Context context, View targetView) {
        this.context = context;
        this.targetView = targetView;
        this.errorContainer = new LinearLayout(context);
    }

    /**
     * 暂停显示界面，在想要让自己的错误界面显示时调用，即所谓“接管模式”
     */
    public void pause() {
        paused = true;
    }

    /**
     * 恢复显示界面，在不想要让自己的错误界面显示时调用，失去“接管模式”
     */
    public void resume() {
        paused = false;
    }

    /**
     * 返回是否处于暂停状态
     *
     * @return 是否处于暂停状态
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 展现等待界面
     */
    public void showWaiting() {
        // The first call builds a default waiting view and attaches it through setWaitingView,
        // which leaves it GONE until the visibility change below.
        if(waitingView == null) {
            waitingView = new WebWaitingView(context);
            setWaitingView(waitingView);
        }
        // Raising it on every call keeps it above views added to the same parent after it was
        // attached.
        waitingView.bringToFront();
        if(waitingView.getVisibility() != View.VISIBLE) {
            waitingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏等待界面
     */
    public void hideWaiting() {
        if(waitingView != null && waitingView.getVisibility() != View.GONE) {
            waitingView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置等待页面。设置之后，原先的被替换。
     *
     * @param v 等待界面
     */
    public void setWaitingView(View v) {
        if(v != null) {
            waitingView = v;
            // A newly set view starts hidden; only showWaiting makes it visible.
            waitingView.setVisibility(View.GONE);
            ViewParent parent = waitingView.getParent();
            // Detaching first avoids the exception Android throws when adding a view that already
            // has a parent.
            if(parent != null && parent instanceof ViewGroup) { //若已经放在其他的View上了，清除。
                ((ViewGroup) parent).removeView(waitingView);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            parent = targetView.getParent();
            // If the target view has no parent yet, the waiting view stays unattached and
            // showWaiting has no visible effect.
            if(parent != null) {
                try {
                    ((ViewGroup) parent).addView(waitingView, layoutParams);
                } catch (Exception e) {
                    // If the parent is not a ViewGroup or rejects the child, the cast or addView
                    // throws, and the view goes one level up instead.
                    ViewParent p = parent.getParent();
                    //添加失败时改为添加到上一级容器
                    if(p != null){
                        ((ViewGroup) p).addView(waitingView, layoutParams);
                    }
                }
            }
        }
    }

    /**
     * 显示错误页面
     */
    public void showError() {
        if(this.errorView == null) {
            errorView = new WebErrorView(context);
            setErrorView(errorView);
        }
        // Only the container's visibility is toggled, and errorShowing changes only when that
        // visibility actually changes.
        this.errorContainer.bringToFront();
        if(errorContainer.getVisibility() != View.VISIBLE) {
            errorContainer.setVisibility(View.VISIBLE);
            errorShowing = true;
        }
    }

    /**
     * 隐藏错误页面
     */
    public void hideError() {
        if(this.errorContainer != null && this.errorContainer.getVisibility() != View.GONE) {
            this.errorContainer.setVisibility(View.GONE);
            errorShowing = false;
        }
    }

    /**
     * 判断错误页面是否正在显示
     *
     * @return 错误页面是否正在显示
     */
    public boolean isErrorShowing() {
        return this.errorShowing;
    }

    /**
     * 设置错误页面。设置之后，原先的被替换。
     *
     * @param v 错误界面
     */
    public void setErrorView(View v) {
        // compareAndSet ignores null views and makes a call that arrives while another attach is
        // in progress do nothing; each branch below sets the flag back to false.
        if(v != null && errorAttaching.compareAndSet(false, true)) {
            errorView = v;
            // The container is hidden on each replacement, so a new error view appears only after
            // showError.
            errorContainer.setVisibility(View.GONE);
            ViewParent parent = errorView.getParent();
            if(parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(errorView);
            }
            // The target's own layout params are reused for both the error view inside the
            // container and the container itself. Match-parent params are used when the target has
            // none.
            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            if(layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
            }
            if(layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            }
            // Clearing first keeps exactly one error view in the container across repeated calls.
            errorContainer.removeAllViews();
            errorContainer.addView(errorView, layoutParams);
            // Opaque white background at full alpha so the error page fully covers the target view
            // beneath it.
            errorContainer.setBackgroundColor(0xffffffff);
            errorContainer.setAlpha(1f);
            parent = targetView.getParent();
            if(parent != null) {
                try {
                    // The container joins the hierarchy only once; later calls just swap its
                    // child.
                    if(errorContainer.getParent() == null) {
                        ((ViewGroup) parent).addView(errorContainer, layoutParams);
                    }
                    errorAttaching.set(false);
                } catch (Exception e) {
                    ViewParent p = parent.getParent();
                    //添加失败时改为添加到上一级容器
                    if(p != null && errorContainer.getParent() == null) {
                        ((ViewGroup) p).addView(errorContainer, layoutParams);
                    }
                    errorAttaching.set(false);
                }
            }
            errorAttaching.set(false);
        }
    }

    /**
     * 获取错误页面
     */
    public View getErrorView() {
        // Lazily builds and attaches a default error view, leaving the container hidden.
        if(this.errorView == null) {
            setErrorView(new WebErrorView(context));
        }
        return this.errorView;
    }

    /**
     * 设置状态栏
     *
     * @param naviBar 设置的状态栏
     */
    public void setNaviBar(AbstractNaviBar naviBar) {
        // The previous bar is hidden and dropped before the new one is taken; passing null just
        // clears the current bar.
        if(this.naviBar != null) {
            this.naviBar.setVisibility(View.GONE);
            this.naviBar = null;
        }
        if(naviBar != null) {
            this.naviBar = naviBar;
        }
    }

    /**
     * 重置naviBar
     */
    public void resetNaviBar() {
        if(naviBar != null) {
            naviBar.reset();
        }
    }

    /**
     * 隐藏naviBar
     */
    @SuppressWarnings("deprecation")
    public void hideNaviBar() {
        if(this.naviBar != null && this.naviBar.getVisibility() != View.GONE) {
            this.naviBar.setVisibility(View.GONE);
        }
    }

    /**
     * 通知naviBar刷新
     *
     * @param speed 为1时刷新naviBar
     */
    public void notifyNaviBar(int speed) {
        if(naviBar == null) {
            return;
        }
        // Any other speed, such as 0 or 2, leaves the bar untouched.
        if(speed == 1) {
            this.naviBar.refresh();
        }

    }

    /**
     * 添加吐司
     *
     * @param icon        显示的图标
     * @param content     显示的内容
     * @param barHeight：高度
     */
    private void createTipView(Drawable icon, String content, int barHeight) {
        // Each call builds a new TextView and points tipView at it, so showTip and the animation
        // listener act on this newest bar.
        tipView = new TextView(context);
        tipView.setTextColor(Color.parseColor("#666666"));
        tipView.setBackgroundColor(Color.parseColor("#ffe7b3"));
        tipView.setText(content);
        tipView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        ViewParent parent = tipView.getParent();
        if(parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(tipView);
        }
        if(icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            tipView.setCompoundDrawables(icon, null, null, null);
            // Spacing scales with bar height: a 50-pixel bar gives 50 / 10 = 5 pixels of left
            // padding and 5 pixels between icon and text.
            int iconPadding = barHeight / 10;
            tipView.setCompoundDrawablePadding(iconPadding);
            tipView.setPadding(iconPadding, 0, 0, 0);
        }
        // setElevation exists from API 21; on older systems the resulting error is caught and the
        // bar simply has no shadow.
        try {
            tipView.setElevation(2f);
        } catch (Throwable t) {
            //系统不支持时直接忽略。
        }
        // LayoutParams take pixels, so barHeight is used as a pixel height without conversion.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, barHeight);
        parent = targetView.getParent();
        if(parent != null) {
            try {
                ((ViewGroup) parent).addView(tipView, layoutParams);
            } catch (Exception e) {
                ViewParent p = parent.getParent();
                //添加失败时改为添加到上一级容器
                if(p != null) {
                    ((ViewGroup) p).addView(tipView, layoutParams);
                }
            }
        }
    }

    /**
     * 在View上方显示吐司
     *
     * @param summary：要显示的icon
     * @param message：要显示的内容
     * @param dpHeight：要显示的高度
     */
    public void showTip(Drawable summary, String message, int dpHeight) {
        // A bar is rebuilt when none exists or the message text differs. With the same message,
        // the existing bar keeps its old icon and height. A null message never forces a rebuild.
        if(tipView == null || (message != null && !message.equals(tipView.getText()))) {
            createTipView(summary, message, dpHeight);
        }
        tipView.bringToFront();
        tipView.setTranslationY(0f);
        // Timeline: slide down from -dpHeight to 0 over 1000 ms, then 6000 ms after the set
        // starts, slide back up over 1000 ms. With dpHeight 40, the bar moves from offset -40 to 0
        // and back to -40.
        final ObjectAnimator showIt = ObjectAnimator.ofFloat(tipView, "translationY", -dpHeight, 0f);
        showIt.setInterpolator(new DecelerateInterpolator());
        showIt.setDuration(1000);
        final ObjectAnimator hideIt = ObjectAnimator.ofFloat(tipView, "translationY", 0f, -dpHeight);
        hideIt.setDuration(1000);
        hideIt.setInterpolator(new DecelerateInterpolator());
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(showIt);
        animatorSet.play(hideIt).after(6000);
        // Whether the hide ends or is cancelled, the bar is removed from its parent and tipView is
        // cleared, so the next showTip builds a fresh bar.
        hideIt.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(tipView != null) {
                    ViewParent parent = tipView.getParent();
                    if(parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(tipView);
                    }
                    tipView = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if(tipView != null) {
                    ViewParent parent = tipView.getParent();
                    if(parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(tipView);
                    }
                    tipView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
        // The first tap cancels the pending set and plays the hide animation at once; because
        // autoHide then stays false, taps on later tips leave them to the normal six-second
        // timing.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(autoHide) {
                    animatorSet.cancel();
                    AnimatorSet tmpSet = new AnimatorSet();
                    tmpSet.play(hideIt);
                    tmpSet.start();
                    autoHide = false;
                }
            }
        });
    }

}

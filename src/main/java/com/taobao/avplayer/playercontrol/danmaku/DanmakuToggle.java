/*
 * Runs the danmaku on/off icon inside a given container. Each click records a tracking event,
 * flips the enabled state, swaps the icon image and reports the new state to a
 * DanmakuVisibilityListener. The class listens for video screen changes to resize the icon. Every
 * resize also hides the icon, so callers show it again with show().
 */
package com.taobao.avplayer.playercontrol.danmaku;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taobao.avplayer.DWContext;
import com.taobao.avplayer.DWVideoScreenType;
import com.taobao.avplayer.VideoStateListener;
import com.taobao.avplayer.playercontrol.hiv.InteractiveTracker;
import com.taobao.avplayer.utils.ScreenUtils;
import com.taobao.interactive.sdk.R;

import java.util.Map;

public class DanmakuToggle implements View.OnClickListener, VideoStateListener {
    protected DWContext context;
    private FrameLayout container;
    private ImageView icon;
    private DanmakuVisibilityListener listener;
    /**
     * Danmaku start enabled, so the first click calls disableDanmaku.
     */
    private boolean enabled = true;

    /**
     * Views are looked up before registering for video state; both steps are skipped when the
     * context or its video is missing.
     */
    public DanmakuToggle(DWContext context, FrameLayout danmakuToggleBox) {
        this.context = context;
        this.container = danmakuToggleBox;
        initViews();
        if (this.context != null && this.context.getVideo() != null) {
            context.getVideo().registerVideoStateListener(this);
        }
    }

    public void setListener(DanmakuVisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves icon null when the context, video or container is missing, or when the container has
     * no icon view. show, hide, onClick and the enable and disable methods need a non-null icon.
     */
    private void initViews() {
        if (this.context == null || this.context.getVideo() == null || this.container == null) {
            return;
        }
        this.icon = (ImageView) this.container.findViewById(R.id.video_controller_danmaku_icon);
        if (this.icon == null) {
            return;
        }
        this.icon.setOnClickListener(this);
        // The initial size treats only landscape full screen as full screen, while
        // onVideoScreenChanged also counts portrait full screen.
        updateLayout(this.context.screenType() == DWVideoScreenType.LANDSCAPE_FULL_SCREEN);
    }

    public void show() {
        this.icon.setVisibility(0);
    }

    public void hide() {
        this.icon.setVisibility(8);
    }

    /**
     * Full screen gives a 28 dp square icon; otherwise the width is 20 dp and the height is set to
     * -1. Sizes are converted with ScreenUtils.dip2px for the activity. The icon is hidden after
     * every relayout.
     */
    private void updateLayout(boolean fullscreenMode) {
        if (this.icon != null) {
            if (fullscreenMode) {
                this.icon.getLayoutParams().height = ScreenUtils.dip2px(this.context.getActivity(), 28.0f);
                this.icon.getLayoutParams().width = ScreenUtils.dip2px(this.context.getActivity(), 28.0f);
            } else {
                this.icon.getLayoutParams().height = -1;
                this.icon.getLayoutParams().width = ScreenUtils.dip2px(this.context.getActivity(), 20.0f);
            }
            this.icon.setVisibility(8);
            this.icon.requestLayout();
        }
    }

    /**
     * The tracking click is committed before the state flips, so it fires both when turning off
     * and when turning on.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Map<String, String> exArgs = InteractiveTracker.buildUtParams(this.context, null);
        InteractiveTracker.commitClick(this.context, "barrageswitch", exArgs);
        if (this.enabled) {
            disableDanmaku();
        } else {
            enableDanmaku();
        }
    }

    /**
     * Swaps in the closed icon, marks danmaku disabled and sends false to the listener. It can be
     * called directly to set the state without a tracking event.
     */
    public void disableDanmaku() {
        this.icon.setImageDrawable(this.context.getActivity().getResources().getDrawable(R.drawable.dw_danmaku_close_icon));
        this.enabled = false;
        if (this.listener != null) {
            this.listener.onVisibilityChanged(false);
        }
    }

    /**
     * Mirror of disableDanmaku: open icon, enabled state, and true sent to the listener.
     */
    public void enableDanmaku() {
        this.icon.setImageDrawable(this.context.getActivity().getResources().getDrawable(R.drawable.dw_danmaku_open_icon));
        this.enabled = true;
        if (this.listener != null) {
            this.listener.onVisibilityChanged(true);
        }
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoPrepared(Object p) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoProgressChanged(int a, int b, int c) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoSeekTo(int a) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoPause(boolean userTriggered) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoStart() {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoPlay() {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoClose() {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoComplete() {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoError(Object error, int arg1, int arg2) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoInfo(Object info, long infoCode, long extraCode, long speed, Object msg) {
    }

    /**
     * Both full-screen types take the 28 dp layout; any other type takes the narrow one.
     */
    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoScreenChanged(DWVideoScreenType newScreenType) {
        updateLayout(newScreenType == DWVideoScreenType.LANDSCAPE_FULL_SCREEN || newScreenType == DWVideoScreenType.PORTRAIT_FULL_SCREEN);
    }
}

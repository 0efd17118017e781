/*
 * Builds the embedded video's controls in code on top of the base class's video surface and links
 * them to the shared VideoMediaManager. Taps on play, seek, mute and full screen call the
 * manager's static controls and the base's state setters. Each state change runs onUiStateChanged,
 * which works out every control's visibility from currentState, controllerStatus and the
 * visibilities the page chose. It also restarts a 500 ms progress poller while playing and reports
 * each new state to the bound embed view once. Progress comes from the manager only while this
 * video owns the player; otherwise both bars read 0.
 */
package com.alibaba.triver.embed.video.fullscreenvideo;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.alibctriver.R;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.triver.embed.video.video.VideoUtils;

/**
 * The embedded video with its controls: poster, centre play button, a bottom bar (play, progress,
 * mute, full screen), a thin progress line and the mobile-network hint. Each part can be hidden
 * by the page; the bottom bar shows only while controllerStatus is "1". State changes go to the
 * bound embed view (preparing 12, prepared 13, playing 14, paused 15; ended and errors by their
 * own calls).
 */
public class MyTBMiniAppVideoStd extends TBMiniAppVideo {

    /**
     * Milliseconds between progress refreshes; the poller posts itself again at this interval only
     * while the state is playing.
     */
    private static final long PROGRESS_INTERVAL = 500;

    /** "1" shows the bottom bar, "0" hides it. */
    public String controllerStatus = "0";
    public ImageView thumbImageView;

    private final ImageView centerPlayButton;
    private final LinearLayout bottomBar;
    private final ImageView bottomPlayButton;
    private final SeekBar seekBar;
    private final ImageView muteButton;
    private final ImageView fullScreenButton;
    private final ProgressBar thinProgressBar;
    private final TextView mobileNetworkHint;

    /**
     * These three are the page's choices; onUiStateChanged applies them only when the playback
     * state allows, so they are kept here rather than set on the views.
     */
    private int controlsVisibility = View.VISIBLE;
    private int centerPlayVisibility = View.VISIBLE;
    private int thinProgressVisibility = View.GONE;
    /**
     * True while the user drags the seek bar, so the poller does not pull the thumb back to the
     * player's position mid-drag.
     */
    private boolean userSeeking;
    /**
     * Starts at -1, which is not a state code, so the first state seen after binding is always
     * reported.
     */
    private int lastNotifiedState = -1;
    private TriverEmbedVideoView embedView;

    /**
     * Refreshes both bars, then posts itself again only while playing. onUiStateChanged removes
     * pending runs before posting, so only one chain is active at a time.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (currentState == CURRENT_STATE_PLAYING) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * Children are added in drawing order above the base's surface container: thumbnail, centre
     * button, network hint, bottom bar, thin progress line. Each later view lies over the earlier
     * ones.
     */
    public MyTBMiniAppVideoStd(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        int padding = dp(8);

        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        centerPlayButton = new ImageView(context);
        centerPlayButton.setImageResource(android.R.drawable.ic_media_play);
        centerPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        addView(centerPlayButton, new LayoutParams(dp(56), dp(56), Gravity.CENTER));

        mobileNetworkHint = new TextView(context);
        mobileNetworkHint.setText(context.getString(R.string.triver_video_tips_not_wifi) + "  "
                + context.getString(R.string.triver_video_tips_not_wifi_confirm));
        mobileNetworkHint.setTextColor(Color.WHITE);
        mobileNetworkHint.setGravity(Gravity.CENTER);
        mobileNetworkHint.setBackgroundColor(0x99000000);
        mobileNetworkHint.setVisibility(View.GONE);
        mobileNetworkHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is static, so after one confirmation no video shows the hint again for
                // the rest of the process.
                mobileNetworkPlayAllowed = true;
                mobileNetworkHint.setVisibility(View.GONE);
                // prepareToPlay hands the source to the shared player. Marking the state playing
                // right away means the base onPrepared will start playback when the player is
                // ready.
                prepareToPlay();
                onStatePlaying();
            }
        });
        addView(mobileNetworkHint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x66000000);
        bottomBar.setPadding(padding, 0, padding, 0);
        bottomPlayButton = new ImageView(context);
        bottomPlayButton.setImageResource(android.R.drawable.ic_media_play);
        bottomPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        bottomBar.addView(bottomPlayButton, new LinearLayout.LayoutParams(dp(32), dp(32)));
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Clearing the flag first lets the next poll move the bar again.
                userSeeking = false;
                // Bar values are milliseconds, because updateProgress sets the bar's max to the
                // duration in ms. The seek is ignored until the player is prepared.
                VideoMediaManager.seekTo(bar.getProgress());
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        muteButton = new ImageView(context);
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMuted(!muted);
            }
        });
        bottomBar.addView(muteButton, new LinearLayout.LayoutParams(dp(32), dp(32)));
        fullScreenButton = new ImageView(context);
        fullScreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Being a direct child of the activity's content view is how full screen is
                // detected, since enterFullScreen moves the view there.
                if (getParent() != null && getParent() == getRootView().findViewById(android.R.id.content)) {
                    quitFullScreen();
                } else {
                    enterFullScreen();
                    // Switches to the shared full-screen orientation; quitFullScreen later forces
                    // portrait.
                    VideoUtils.setRequestedOrientation(getContext(), fullScreenOrientation);
                }
            }
        });
        bottomBar.addView(fullScreenButton, new LinearLayout.LayoutParams(dp(32), dp(32)));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40), Gravity.BOTTOM));

        thinProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(thinProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.BOTTOM));

        // Sets the first mute icon and applies the initial visibilities, now that every control
        // exists.
        updateMuteIcon();
        onUiStateChanged();
    }

    /**
     * Converts density-independent pixels to pixels, truncating; on a display with density 2.0,
     * dp(8) is 16 px and dp(40) is 80 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Until a view is bound, state changes are not reported and lastNotifiedState stays unchanged,
     * so the first change after binding is reported.
     */
    public void bindEmbedView(BridgeCallback callback, TriverEmbedVideoView view) {
        this.embedView = view;
    }

    /**
     * The bottom bar appears only when this is VISIBLE and controllerStatus is "1".
     */
    public void setControlsVisibility(int visibility) {
        controlsVisibility = visibility;
        onUiStateChanged();
    }

    /**
     * Mute, full-screen and bottom-play buttons are set directly because onUiStateChanged never
     * changes their visibility.
     */
    public void setMuteButtonVisibility(int visibility) {
        muteButton.setVisibility(visibility);
    }

    public void setCenterPlayButtonVisibility(int visibility) {
        centerPlayVisibility = visibility;
        onUiStateChanged();
    }

    public void setFullScreenButtonVisibility(int visibility) {
        fullScreenButton.setVisibility(visibility);
    }

    public void setBottomPlayVisibility(int visibility) {
        bottomPlayButton.setVisibility(visibility);
    }

    public void setThinProgressBarVisibility(int visibility) {
        thinProgressVisibility = visibility;
        onUiStateChanged();
    }

    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);
        updateMuteIcon();
    }

    private void updateMuteIcon() {
        muteButton.setImageResource(muted ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
    }

    /**
     * Refreshes the controls; any state code hides the mobile-network hint, which only
     * showMobileNetworkHint brings up.
     */
    public void changeUiState(int state) {
        mobileNetworkHint.setVisibility(View.GONE);
        onUiStateChanged();
    }

    /**
     * The centre button is hidden here; onUiStateChanged keeps it hidden as long as the hint is
     * visible.
     */
    public void showMobileNetworkHint() {
        mobileNetworkHint.setVisibility(View.VISIBLE);
        centerPlayButton.setVisibility(View.GONE);
    }

    /**
     * Sets the normal state without releasing the player. The thumbnail shows again and the bars
     * go to 0 until the next poll.
     */
    public void resetState() {
        currentState = CURRENT_STATE_NORMAL;
        seekBar.setProgress(0);
        thinProgressBar.setProgress(0);
        onUiStateChanged();
    }

    public void onSeek() {
        updateProgress();
    }

    /**
     * Converts seconds to the bars' millisecond scale, so 12 becomes 12000. While playing, the
     * next poll replaces these values with the player's own.
     */
    public void setSeekSeconds(int seconds) {
        seekBar.setProgress(seconds * 1000);
        thinProgressBar.setProgress(seconds * 1000);
    }

    private void togglePlay() {
        if (currentState == CURRENT_STATE_PLAYING) {
            VideoMediaManager.pause();
            onStatePause();
        } else if (currentState == CURRENT_STATE_PAUSE) {
            VideoMediaManager.start();
            onStatePlaying();
        } else if (mobileNetworkPlayAllowed || VideoUtils.isWifiConnected(getContext())
                || !String.valueOf(dataSource.getCurrentUrl()).startsWith("http")) {
            prepareToPlay();
            onStatePlaying();
        } else {
            showMobileNetworkHint();
        }
    }

    private void updateProgress() {
        if (userSeeking) {
            return;
        }
        // Duration and position come from the player only while this video is its current one, so
        // a video that lost the player shows 0 of 0.
        int duration = VideoMediaManager.instance().isCurrent(this) ? VideoMediaManager.instance().getDuration() : 0;
        int position = VideoMediaManager.instance().isCurrent(this) ? VideoMediaManager.instance().getCurrentPosition() : 0;
        // Negative values from the player are clamped to 0 before they reach the bars.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(Math.max(position, 0));
        thinProgressBar.setMax(Math.max(duration, 0));
        thinProgressBar.setProgress(Math.max(position, 0));
    }

    @Override
    protected void onUiStateChanged() {
        if (thumbImageView == null) {
            // Called from the base constructor, before the controls exist.
            return;
        }
        // Preparing counts as started, so the thumbnail hides as soon as a source is handed to the
        // player. It becomes visible again on normal, completed and error.
        boolean playing = currentState == CURRENT_STATE_PLAYING;
        boolean started = playing || currentState == CURRENT_STATE_PAUSE || currentState == CURRENT_STATE_PREPARING;
        // INVISIBLE rather than GONE keeps the thumbnail's layout unchanged.
        thumbImageView.setVisibility(started ? View.INVISIBLE : View.VISIBLE);
        centerPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        centerPlayButton.setVisibility(playing || mobileNetworkHint.getVisibility() == View.VISIBLE ? View.GONE : centerPlayVisibility);
        bottomPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // The thin line below stands in for the bottom bar: it can show only while the bar is
        // hidden and playback has started, and then it takes the page's chosen visibility.
        boolean controlsShown = "1".equals(controllerStatus) && controlsVisibility == View.VISIBLE;
        bottomBar.setVisibility(controlsShown ? View.VISIBLE : View.GONE);
        thinProgressBar.setVisibility(!controlsShown && started ? thinProgressVisibility : View.GONE);
        // Removing before posting keeps a single progress chain even when this runs many times in
        // a row.
        removeCallbacks(progressUpdater);
        if (playing) {
            post(progressUpdater);
        }
        notifyEmbedView();
    }

    private void notifyEmbedView() {
        // Skips repeats of the last reported state. Normal and error are recorded without a
        // report, so a state that follows one of them is reported again.
        if (embedView == null || currentState == lastNotifiedState) {
            return;
        }
        lastNotifiedState = currentState;
        switch (currentState) {
            case CURRENT_STATE_PREPARING:
                embedView.notifyStateChanged(TriverEmbedVideoView.STATE_PREPARING);
                break;
            case CURRENT_STATE_PLAYING:
                embedView.notifyStateChanged(TriverEmbedVideoView.STATE_PLAYING);
                break;
            case CURRENT_STATE_PAUSE:
                embedView.notifyStateChanged(TriverEmbedVideoView.STATE_PAUSED);
                break;
            // Completion goes to its own call; errors reach the embed view through onPlayerError
            // instead.
            case CURRENT_STATE_AUTO_COMPLETE:
                embedView.onVideoEnded();
                break;
            default:
                break;
        }
    }

    @Override
    void onPrepared() {
        // Prepared is reported before super, which moves to playing and reports that next. If the
        // state was already playing, the playing report was sent earlier and is not repeated.
        if (embedView != null) {
            embedView.notifyStateChanged(TriverEmbedVideoView.STATE_PREPARED);
        }
        super.onPrepared();
    }

    @Override
    protected void onPlayerError(String message) {
        if (embedView != null) {
            embedView.notifyError(message);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the poller so it does not keep running for a detached view.
        removeCallbacks(progressUpdater);
        super.onDetachedFromWindow();
    }
}

/*
 * Holds one embedded video: a TextureView whose surface is handed to the shared VideoMediaManager,
 * the playback state, and the saved position used to move into and out of full screen.
 * prepareToPlay makes this video the manager's current one. The manager then calls back
 * onPrepared, onAutoCompletion, onError and onVideoSizeChanged, and each state change ends in
 * onUiStateChanged for subclasses. The display type, full-screen orientation, mobile-data consent
 * and full-screen video are static, so every video shares them.
 */
package com.alibaba.triver.embed.video.fullscreenvideo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.triver.embed.video.video.VideoUtils;

/**
 * An embedded video: a surface the shared VideoMediaManager plays on, the playback state, full
 * screen and the object-fit display type. States: 0 normal, 1 preparing, 3 playing, 5 paused,
 * 6 completed, 7 error.
 */
public class TBMiniAppVideo extends FrameLayout implements TextureView.SurfaceTextureListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /** Orientation of the activity while a video is full screen. */
    public static int fullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /** Set once the user accepted playing over a mobile network. */
    public static boolean mobileNetworkPlayAllowed = false;

    /** 0 contain, 1 fill, 2 cover. */
    protected static int videoImageDisplayType = 0;
    /**
     * The one video currently moved to full screen, or null; quitFullScreen works from this.
     */
    private static TBMiniAppVideo fullScreenVideo;

    /**
     * Holds the source as an Object; callers read it with String.valueOf, so a null url would read
     * as "null".
     */
    public static class DataSource {
        private final Object currentUrl;

        public DataSource(Object url) {
            this.currentUrl = url;
        }

        public Object getCurrentUrl() {
            return currentUrl;
        }
    }

    /**
     * Written by this class, by subclasses and by VideoMediaManager, which sets normal on a video
     * that loses the player.
     */
    public int currentState = CURRENT_STATE_NORMAL;
    public DataSource dataSource = new DataSource("");
    protected boolean loop;
    protected boolean muted;
    protected final TextureView textureView;
    protected final FrameLayout surfaceContainer;
    private int videoWidth;
    private int videoHeight;
    /**
     * Where the view sat before full screen: parent, child index and layout params, restored by
     * quitFullScreen.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;

    public TBMiniAppVideo(Context context) {
        super(context);
        // The surface container is the first child, so views that subclasses add later are drawn
        // over the video.
        surfaceContainer = new FrameLayout(context);
        addView(surfaceContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        surfaceContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the source; a new url drops what was playing.
     */
    public void setUp(String url, String title, int screen, boolean loop) {
        // The loop flag is stored even when the source is unchanged, but the player only picks it
        // up at the next prepare.
        this.loop = loop;
        // Setting the same url again keeps the current playback untouched; a null url always
        // passes and becomes "".
        if (url != null && url.equals(String.valueOf(dataSource.getCurrentUrl()))) {
            return;
        }
        // Any started, finished or failed state is released first, so the old source does not keep
        // playing.
        if (currentState != CURRENT_STATE_NORMAL) {
            release();
        }
        dataSource = new DataSource(url == null ? "" : url);
        currentState = CURRENT_STATE_NORMAL;
        onUiStateChanged();
    }

    public void prepareToPlay() {
        currentState = CURRENT_STATE_PREPARING;
        // Must come before the surface hand-off, because the manager ignores surfaces from any
        // video other than its current one. If the texture is not ready yet,
        // onSurfaceTextureAvailable supplies it later.
        VideoMediaManager.instance().prepare(this);
        if (textureView.isAvailable()) {
            VideoMediaManager.instance().setSurfaceTexture(this, textureView.getSurfaceTexture());
        }
        onUiStateChanged();
    }

    public void onStatePlaying() {
        currentState = CURRENT_STATE_PLAYING;
        onUiStateChanged();
    }

    public void onStatePause() {
        currentState = CURRENT_STATE_PAUSE;
        onUiStateChanged();
    }

    /**
     * The flag is always stored; it reaches the player now only if this video owns it, otherwise
     * at the next prepare.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (VideoMediaManager.instance().isCurrent(this)) {
            VideoMediaManager.instance().applyVolume(muted);
        }
    }

    /**
     * Stops this video if it is the one playing, and goes back to the normal state.
     */
    public void release() {
        if (VideoMediaManager.instance().isCurrent(this)) {
            VideoMediaManager.instance().resetPlayer();
        }
        currentState = CURRENT_STATE_NORMAL;
        onUiStateChanged();
    }

    /**
     * If the user paused while preparing, playback is not started; the player stays prepared, so a
     * later start resumes it.
     */
    void onPrepared() {
        if (currentState == CURRENT_STATE_PAUSE) {
            return;
        }
        VideoMediaManager.start();
        currentState = CURRENT_STATE_PLAYING;
        onUiStateChanged();
    }

    void onAutoCompletion() {
        // With loop on, the player was prepared with looping and repeats by itself, so the state
        // stays playing.
        if (!loop) {
            currentState = CURRENT_STATE_AUTO_COMPLETE;
            onUiStateChanged();
        }
    }

    void onError(String message) {
        // The controls update before the subclass hook receives the message.
        currentState = CURRENT_STATE_ERROR;
        onUiStateChanged();
        onPlayerError(message);
    }

    void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        applyDisplayType();
    }

    void onSeekComplete() {
    }

    /**
     * Called after every state change, for the controls to follow.
     */
    protected void onUiStateChanged() {
    }

    /**
     * Called when the source cannot be played.
     */
    protected void onPlayerError(String message) {
    }

    public static void setVideoImageDisplayType(int type) {
        videoImageDisplayType = type;
    }

    /**
     * Fits the picture to the view: contain keeps it whole, fill stretches it, cover fills the
     * view and crops.
     */
    public void applyDisplayType() {
        // By default a TextureView stretches the frame to its own size; the matrix undoes this
        // around the centre. In a 1000x500 view with 1920x1080 video, contain uses scale 0.463,
        // giving matrix 0.889 x 1.0 with side bars. Cover uses 0.521, giving 1.0 x 1.125, cropped
        // top and bottom. Fill, or any unknown size, keeps the identity matrix and stretches.
        int width = textureView.getWidth();
        int height = textureView.getHeight();
        Matrix matrix = new Matrix();
        if (width > 0 && height > 0 && videoWidth > 0 && videoHeight > 0 && videoImageDisplayType != 1) {
            float scaleX = (float) width / videoWidth;
            float scaleY = (float) height / videoHeight;
            float scale = videoImageDisplayType == 2 ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        }
        textureView.setTransform(matrix);
        textureView.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred so the texture view has been laid out at the new size before its width and
        // height are read.
        post(new Runnable() {
            @Override
            public void run() {
                applyDisplayType();
            }
        });
    }

    /**
     * Moves the video over the whole activity content; quitFullScreen puts it back.
     */
    public void enterFullScreen() {
        Activity activity = findActivity(getContext());
        // Does nothing when no Activity can be found, when this video is already full screen, or
        // when the view has no ViewGroup parent to return to.
        if (activity == null || fullScreenVideo == this || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // Saves the view's place before removing it, so quitFullScreen can put it back at the same
        // index with the same layout params.
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        normalParent.removeView(this);
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullScreenVideo = this;
    }

    public static void quitFullScreen() {
        TBMiniAppVideo video = fullScreenVideo;
        // Cleared before any view work, so a second call returns at once.
        fullScreenVideo = null;
        if (video == null) {
            return;
        }
        if (video.getParent() instanceof ViewGroup) {
            ((ViewGroup) video.getParent()).removeView(video);
        }
        if (video.normalParent != null) {
            // The index is capped at the parent's current child count in case the parent lost
            // children in the meantime.
            video.normalParent.addView(video, Math.min(video.normalIndex, video.normalParent.getChildCount()),
                    video.normalLayoutParams);
        }
        VideoUtils.setRequestedOrientation(video.getContext(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Leaves full screen and stops whatever video is playing.
     */
    public static void releaseAll() {
        // Leaves full screen first, then releases the video that owns the player. With no such
        // video it still resets the player.
        quitFullScreen();
        TBMiniAppVideo current = VideoMediaManager.instance().getVideo();
        if (current != null) {
            current.release();
        } else {
            VideoMediaManager.instance().resetPlayer();
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up; null if the chain ends without
        // one.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Accepted by the manager only while this video is its current one.
        VideoMediaManager.instance().setSurfaceTexture(this, surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        applyDisplayType();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaches and releases the manager's Surface. Returning true lets the TextureView release
        // the SurfaceTexture itself.
        VideoMediaManager.instance().setSurfaceTexture(this, null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

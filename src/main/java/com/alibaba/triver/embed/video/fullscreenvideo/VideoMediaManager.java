/*
 * Keeps the one MediaPlayer that all embedded videos share, plus the video that owns it and the
 * Surface it draws on. prepare gives the player to a video and demotes the previous owner. The
 * static start, pause, seekTo and setSpeed act only once onPrepared has set the prepared flag.
 * Callbacks from a player that is no longer current are dropped by an identity check. Errors and
 * resets clear the owner, so isCurrent turns false for it.
 */
package com.alibaba.triver.embed.video.fullscreenvideo;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

/**
 * The one media player the embedded videos share: it plays the source of the video that prepared
 * it last, on that video's surface, and reports to that video.
 */
public class VideoMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "VideoMediaManager";
    /**
     * Created lazily on first use; instance() is synchronized so only one is ever made.
     */
    private static VideoMediaManager instance;

    /**
     * Null when no source is loaded; prepared is true only between onPrepared and the next reset.
     */
    private MediaPlayer mediaPlayer;
    private TBMiniAppVideo video;
    private Surface surface;
    private boolean prepared;

    public static synchronized VideoMediaManager instance() {
        if (instance == null) {
            instance = new VideoMediaManager();
        }
        return instance;
    }

    /**
     * Drops the current source and prepares the video's; the video hears when it can play.
     */
    void prepare(TBMiniAppVideo target) {
        // Captured before resetPlayer, which clears the current video.
        TBMiniAppVideo previous = video;
        resetPlayer();
        if (previous != null && previous != target) {
            // The video that played before loses the player.
            previous.currentState = TBMiniAppVideo.CURRENT_STATE_NORMAL;
            previous.onUiStateChanged();
        }
        video = target;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            // Listeners, looping, source, volume and surface are all set before prepareAsync, so
            // the first callback already reaches the new owner.
            mediaPlayer.setLooping(target.loop);
            mediaPlayer.setDataSource(String.valueOf(target.dataSource.getCurrentUrl()));
            applyVolume(target.muted);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            RVLogger.e(TAG, "prepare failed", e);
            TBMiniAppVideo failed = video;
            resetPlayer();
            failed.onError(e.getMessage());
        }
    }

    TBMiniAppVideo getVideo() {
        return video;
    }

    boolean isCurrent(TBMiniAppVideo target) {
        // Requires a live player too, so a video whose player was reset is no longer current.
        return video == target && mediaPlayer != null;
    }

    void setSurfaceTexture(TBMiniAppVideo target, SurfaceTexture texture) {
        if (video != target) {
            return;
        }
        // Each texture gets a new Surface wrapper and the old one is released; a null texture
        // leaves the player with no output.
        if (surface != null) {
            surface.release();
        }
        surface = texture != null ? new Surface(texture) : null;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    void applyVolume(boolean muted) {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Returns 0 until prepared, so callers never query the player before it is ready.
     */
    int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void resetPlayer() {
        if (mediaPlayer != null) {
            // reset and release failures are only logged; the fields below are cleared in any
            // case.
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                RVLogger.e(TAG, "release failed", e);
            }
            mediaPlayer = null;
        }
        prepared = false;
        video = null;
    }

    public static void start() {
        VideoMediaManager manager = instance();
        // The prepared check keeps calls away from a missing or unready player; the isPlaying
        // check makes repeated calls do nothing.
        if (manager.prepared && !manager.mediaPlayer.isPlaying()) {
            manager.mediaPlayer.start();
        }
    }

    public static void pause() {
        VideoMediaManager manager = instance();
        if (manager.prepared && manager.mediaPlayer.isPlaying()) {
            manager.mediaPlayer.pause();
        }
    }

    public static boolean isPlaying() {
        VideoMediaManager manager = instance();
        return manager.prepared && manager.mediaPlayer.isPlaying();
    }

    public static void seekTo(int milliseconds) {
        VideoMediaManager manager = instance();
        if (manager.prepared) {
            manager.mediaPlayer.seekTo(milliseconds);
        }
    }

    public static void setSpeed(float speed) {
        VideoMediaManager manager = instance();
        // Ignored before preparing and for speeds of zero or below. Failures from the
        // playback-params calls are logged instead of thrown.
        if (manager.prepared && speed > 0) {
            try {
                PlaybackParams params = manager.mediaPlayer.getPlaybackParams();
                manager.mediaPlayer.setPlaybackParams(params.setSpeed(speed));
            } catch (Exception e) {
                RVLogger.e(TAG, "setSpeed failed", e);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Events from an older, already replaced player are ignored.
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        if (video != null) {
            video.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && video != null) {
            video.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            TBMiniAppVideo failed = video;
            resetPlayer();
            if (failed != null) {
                failed.onError("media error " + what + ", " + extra);
            }
        }
        // Returning true tells MediaPlayer the error is handled, so it does not also fire
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mp == mediaPlayer && video != null) {
            video.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mp == mediaPlayer && video != null) {
            video.onSeekComplete();
        }
    }
}

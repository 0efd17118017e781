/*
 * Keeps one AudioInfo and at most one MediaPlayer, and drives that player through its asynchronous
 * life: playCurrentSource releases the old player, builds a new one and calls prepareAsync, and
 * onPrepared then seeks to the start time and starts unless a pause came in between. The prepared
 * and paused flags and the buffered percent are the shared state; release resets them all, and
 * every MediaPlayer query checks prepared first because the player may be absent or still
 * preparing. Each listener callback compares its player with the current one, so callbacks from a
 * released player are ignored. Events are wrapped as {"data": ...} and sent to the ApiContext
 * current at send time.
 */
package com.alibaba.triver.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

/**
 * The process-wide background audio player, over one MediaPlayer. Events go to the page of the
 * ApiContext last set ("onBackgroundAudioCanPlay", "...Play", "...Pause", "...Stop", "...Ended",
 * "...Seeked", "...Error"); with none set they are dropped. Times are in milliseconds, except
 * seek, which takes seconds as the page gives them.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "BackgroundAudioPlayer";

    private static final String ON_CAN_PLAY_EVENT = "onBackgroundAudioCanPlay";
    private static final String ON_PLAY_EVENT = "onBackgroundAudioPlay";
    private static final String ON_PAUSE_EVENT = "onBackgroundAudioPause";
    private static final String ON_STOP_EVENT = "onBackgroundAudioStop";
    private static final String ON_ENDED_EVENT = "onBackgroundAudioEnded";
    private static final String ON_SEEKED_EVENT = "onBackgroundAudioSeeked";
    private static final String ON_ERROR_EVENT = "onBackgroundAudioError";

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static AudioPlayer instance;

    /**
     * Replaced by setApiContext; only the context current when an event fires receives it.
     */
    private ApiContext apiContext;
    /**
     * Never null: it starts empty and play(AudioInfo) ignores a null argument.
     */
    private AudioInfo audioInfo = new AudioInfo();
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared of the current player and the next release.
     */
    private boolean prepared;
    /**
     * Means playback is not wanted; onPrepared reads it to decide whether to start.
     */
    private boolean paused = true;
    /**
     * Applied on every preparation, not just the first one.
     */
    private int startTime;
    /**
     * Last percent reported by the current player; reset to 0 by release.
     */
    private int bufferedPercent;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
    }

    public ApiContext getApiContext() {
        return apiContext;
    }

    public void setApiContext(ApiContext apiContext) {
        this.apiContext = apiContext;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Where the next source starts playing, in milliseconds.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        // 0 until the current source is prepared.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferedPercent() {
        return bufferedPercent;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Resumes the prepared source, or prepares the current one and plays it.
     */
    public void play() {
        // On a prepared player that is already playing, nothing happens and no play event is sent.
        if (prepared) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                paused = false;
                sendEvent(ON_PLAY_EVENT);
            }
        } else {
            playCurrentSource();
        }
    }

    public void play(AudioInfo info) {
        if (info != null) {
            // A null argument replays the current source.
            audioInfo = info;
        }
        playCurrentSource();
    }

    /**
     * Drops what is playing and prepares audioInfo.src; playback starts once it is prepared, at
     * the start time.
     */
    public void playCurrentSource() {
        String src = audioInfo.src;
        // With no source, the error is reported and any existing player is left as it is.
        if (TextUtils.isEmpty(src)) {
            notifyError("audio src is empty");
            return;
        }
        // Releasing first drops the old player, so its late callbacks fail the identity checks
        // below.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setDataSource(src);
            // Must be cleared before prepareAsync so onPrepared starts playback.
            paused = false;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            RVLogger.e(TAG, "play " + src + " failed", e);
            release();
            notifyError("play failed: " + e.getMessage());
        }
    }

    public void pause() {
        // Set even before preparation finishes, which stops onPrepared from starting playback.
        paused = true;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            sendEvent(ON_PAUSE_EVENT);
        }
    }

    /**
     * Stops and drops the player; the source stays, so play() starts it again from the start
     * time.
     */
    public void stop() {
        // Captured before release clears the player, so the stop event is sent only when there was
        // one.
        boolean hadPlayer = mediaPlayer != null;
        release();
        if (hadPlayer) {
            sendEvent(ON_STOP_EVENT);
        }
    }

    public void seek(int seconds) {
        if (prepared) {
            // The page gives seconds; 12 becomes 12000 ms.
            mediaPlayer.seekTo(seconds * 1000);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            try {
                // Failures here are only logged, and the field is cleared either way.
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                RVLogger.e(TAG, "release failed", e);
            }
            mediaPlayer = null;
        }
        // After this, getDuration and getCurrentPosition return 0 until a new source is prepared.
        prepared = false;
        paused = true;
        bufferedPercent = 0;
    }

    public void notifyError(String message) {
        JSONObject data = new JSONObject();
        data.put("error", message);
        sendEvent(ON_ERROR_EVENT, data);
    }

    /**
     * Metadata changes need no work: the player shows no notification of its own.
     */
    public void notifyOptionChanged() {
        // Only logs the current metadata.
        RVLogger.d(TAG, "option changed: " + audioInfo);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A callback from a player that has since been replaced is ignored.
        if (mp != mediaPlayer) {
            return;
        }
        prepared = true;
        sendEvent(ON_CAN_PLAY_EVENT);
        // A start time of 30000 seeks to 30 s; the seek also fires a seeked event through
        // onSeekComplete.
        if (startTime > 0) {
            mp.seekTo(startTime);
        }
        // Playback starts here only if no pause arrived while preparing.
        if (!paused) {
            mp.start();
            sendEvent(ON_PLAY_EVENT);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        // The player stays prepared, so a later play() calls start again, which restarts from the
        // beginning.
        paused = true;
        sendEvent(ON_ENDED_EVENT);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        if (mp != mediaPlayer) {
            return true;
        }
        // The current player is dropped, so play() must prepare the source again.
        release();
        notifyError("media error " + what + ", " + extra);
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp == mediaPlayer) {
            bufferedPercent = percent;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mp == mediaPlayer) {
            sendEvent(ON_SEEKED_EVENT);
        }
    }

    private void sendEvent(String event) {
        sendEvent(event, new JSONObject());
    }

    private void sendEvent(String event, JSONObject data) {
        // Read once into a local, so a context changed mid-send is not used halfway.
        ApiContext context = apiContext;
        if (context == null) {
            return;
        }
        JSONObject response = new JSONObject();
        // The payload sits under "data"; an error, for example, arrives as
        // {"data":{"error":"..."}}.
        response.put("data", data);
        context.sendEvent(event, response, null);
    }
}

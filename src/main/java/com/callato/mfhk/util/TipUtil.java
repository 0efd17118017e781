/*
 * Gives user feedback through vibration and a bundled sound. play() loads the notify_invest raw
 * resource, plays it once on the ring stream and vibrates for 500 ms. When playback completes,
 * destroy() cancels vibration and releases the player, so an instance is only usable until that
 * first completion.
 */
package com.callato.mfhk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.callato.mfhk.R;

public class TipUtil {
    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final Vibrator mVibrator;
    private final MediaPlayer mMediaPlayer;

    public TipUtil(Context context) {
        mContext = context;

        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Vibrates once for the given number of milliseconds.
     */
    public void Vibrate(long milliseconds) {
        long pattern[] = {100, 400, 100, 400}; // 停止 开启 停止 开启

        mVibrator.vibrate(milliseconds);
    }

    public void Vibrate(long[] pattern, boolean isRepeat) {
        // Android reads the pattern as alternating off and on durations, starting with a delay. A
        // repeat index of 1 restarts from the second element, and -1 plays the pattern once.
        mVibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }

    public void destroy() {
        mVibrator.cancel();
        // stop() throws IllegalStateException when the player was never prepared, for example
        // after play() failed, so that case is ignored to still reach release().
        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException ignore) {
        }
        mMediaPlayer.release();
    }

    public void play() {
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setLooping(true);
            // The URI names the raw resource by its integer ID inside this app's own package.
            Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.notify_invest);
            mMediaPlayer.setDataSource(mContext, uri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            // prepare() is synchronous, so the player is ready to start when it returns.
            mMediaPlayer.prepare();
            // Looping is turned off before start, so the clip plays once and the completion
            // listener can fire.
            mMediaPlayer.setLooping(false);
            mMediaPlayer.start();
            Vibrate(500);
            mMediaPlayer.setOnCompletionListener(mp -> destroy());
        } catch (Exception ignore) {
        }
    }
}

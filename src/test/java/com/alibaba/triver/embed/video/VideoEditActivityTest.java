/*
 * Robolectric tests that launch the video editor with a path, a 15 s limit and a 30 s duration,
 * then check what the screen shows. The intent helper builds the launch intent both tests share,
 * and touch helper feeds synthetic events to a view. Each test idles the main looper after setup
 * so that work the activity posted has run before the asserts. One test drags the range bar's end
 * handle and reads the duration label. The other opens a path that does not exist and expects a
 * toast and a finishing screen.
 */
package com.alibaba.triver.embed.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.triver.embed.video.video.VideoEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The video editor screen, launched with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {

    /**
     * Both tests launch with the same extras: "maxDuration" as an int (15) and "duration" as a
     * long (30L). These two values give the starting label "15s/30s".
     */
    static Intent intent(String path) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("path", path).putExtra("maxDuration", 15).putExtra("duration", 30L);
    }

    @Test
    public void showsTheRangeLengthAndFollowsTheRangeBar() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        // The editor only needs the path to exist, so an empty file is enough.
        assertTrue(video.createNewFile());
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class, intent(video.getPath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView label = activity.findViewById(R.id.trv_tv_duration);
        assertEquals("15s/30s", label.getText().toString());

        // The end handle dragged to 40% of the bar snaps to tick 6 of 15: a range of 6 s.
        View bar = activity.findViewById(R.id.trv_rangeBar);
        float y = bar.getHeight() / 2f;
        // Pressing one pixel inside the right edge grabs the end handle rather than the start
        // handle.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, y);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.4f, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.4f, y);
        assertEquals("6s/30s", label.getText().toString());
    }

    @Test
    public void aMissingVideoIsToldAndTheScreenCloses() {
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class,
                intent("/nowhere/v.mp4")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.triver_video_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * The down time and the event time are both the current uptime, with no meta state. The event
     * goes back to the pool once it has been dispatched.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

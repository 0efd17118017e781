/*
 * Checks that the callback given to setCallBack before RewardVideoAd starts runs only once a
 * filled reward video closes, and not when no ad fills.
 */
package com.callato.mfhk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {

    /** As the callers do: set the callback, start the screen; with no ad it closes without the callback, with an ad the callback runs once the video closes. */
    @Test
    public void callbackRunsOnlyAfterAnAdCloses() {
        AtomicInteger calls = new AtomicInteger();
        // The callback is set before each build, the way callers prepare the screen.
        RewardVideoAd.setCallBack(calls::incrementAndGet, "945546650");
        RewardVideoAd noAd = Robolectric.buildActivity(RewardVideoAd.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noAd.isFinishing());
        assertEquals(0, calls.get());

        RewardVideoAd.setCallBack(calls::incrementAndGet, "945546650");
        // Makes the next reward video load return an ad; without this the screen finishes after
        // idling.
        TTAdSdk.fillNextRewardVideo();
        RewardVideoAd ad = Robolectric.buildActivity(RewardVideoAd.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.isFinishing());
        assertEquals(0, calls.get());
        // Runs the delayed tasks, the ad's close among them; after that the screen has finished
        // and the callback has run once.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(ad.isFinishing());
        assertEquals(1, calls.get());
    }
}

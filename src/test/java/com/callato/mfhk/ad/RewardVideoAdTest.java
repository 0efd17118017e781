package com.callato.mfhk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {

    /** As the callers do: set the callback, start the screen; no ad loads, so the callback runs once and the screen closes. */
    @Test
    public void noAdRunsCallbackOnceAndFinishes() {
        AtomicInteger calls = new AtomicInteger();
        RewardVideoAd.setCallBack(calls::incrementAndGet, "945546650");
        RewardVideoAd activity = Robolectric.buildActivity(RewardVideoAd.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());
        assertTrue(activity.isFinishing());

        Robolectric.buildActivity(RewardVideoAd.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.get());
    }
}

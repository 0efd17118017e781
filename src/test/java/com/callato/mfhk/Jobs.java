package com.callato.mfhk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.callato.mfhk.util.SharedUtil;

import org.apache.weex.WXSDKInstance;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** What the tests of the app's services share: the main screen started as the launcher, and the module called as the JS bundle would. */
public final class Jobs {

    /** The launcher screen after a first run (the bundles unpacked before), so the unzip is skipped. */
    public static WXPageActivity startPage() {
        // Marks the bundles as already unpacked, so startPage skips the unzip.
        SharedUtil.setFlag("zip", true);
        return startPage(new Intent());
    }

    public static WXPageActivity startPage(Intent intent) {
        WXPageActivity page = Robolectric.buildActivity(WXPageActivity.class, intent).setup().get();
        // Runs the tasks the activity posted during setup before the page is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * FileProvider keeps the roots it read per authority in a static cache, but each test has its
     * own external storage folder: forget the roots of an earlier test.
     */
    public static void forgetFileProviderRoots() {
        try {
            // sCache is private and static. A missing field fails the test rather than leaving
            // stale roots.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static WXSDKInstance instance(WXPageActivity page) {
        return page.mInstance;
    }

    /** weex.requireModule('event')[method](args...) on the page's instance. */
    public static Object call(WXPageActivity page, String method, Object... args) {
        // Arguments go to the "event" module as they are, callbacks included.
        return page.mInstance.callModuleMethod("event", method, args);
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it); fails after 5 s. */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline, 5000 ms from now.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A short sleep gives other threads time to post back before the next idle.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

package com.alibaba.triver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.container.TriverMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A served mini-program opened through the trade SDK: its app config, tab bar, loading and error views. */
@RunWith(RobolectricTestRunner.class)
public class OpenPathJobsTest {

    private static final String INDEX = "<html><body>shop</body></html>";

    private ServedMiniApp served;
    private Activity from;

    @Before
    public void start() {
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        served.stop();
    }

    /** Each test its own app: the kernel keeps installed apps for the run. */
    private ServedMiniApp served(String appId) throws Exception {
        served = new ServedMiniApp(appId).start();
        return served;
    }

    @Test
    public void theWindowsDefaultTitleShowsInTheTitleBar() throws Exception {
        served("3000000087650001").serve("index.html", INDEX, "app.json", "{\"pages\":[\"pages/index/index\"],\"window\":{\"defaultTitle\":\"Deals\"}}");
        ActivityController<TriverMainActivity> screen = served.open(from, "");
        ServedMiniApp.prepared(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deals|", texts(screen.get().findViewById(R.id.triver_title_bar_view)));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

package com.callato.huimin.pangleAd.flutter_pangle_ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.callato.mfhk.Jobs;

import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeViewFactoryTest {

    /** The host creates the platform view with the decoded creation params; no banner loads, so the view stays empty. */
    @Test
    public void createGivesAnEmptyBannerViewWhenNoAdLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> params = new HashMap<>();
        params.put("codeId", "YOUR_BANNER_AD_CODE_ID");
        params.put("width", 300);
        params.put("height", 130.0);
        PlatformView view = new NativeViewFactory(activity).create(activity, 7, params);
        Jobs.await(() -> true);
        assertTrue(view.getView() instanceof FrameLayout);
        assertEquals(0, ((FrameLayout) view.getView()).getChildCount());
        view.dispose();
    }
}

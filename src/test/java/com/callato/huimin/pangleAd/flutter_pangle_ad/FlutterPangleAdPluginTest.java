/*
 * Tests that a host can create the plugin's banner view. The plugin is attached to an engine
 * binding whose view registry is a map keyed by view type, and then to the activity. The view is
 * created from the "flutter_pangle_ad" factory with a code id and a size. It must be an empty
 * FrameLayout, and it is disposed at the end.
 */
package com.callato.huimin.pangleAd.flutter_pangle_ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.callato.mfhk.Jobs;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterPangleAdPluginTest {

    /** The host attaches the plugin to the engine and the activity, then creates the view by its type; no banner loads, so it stays empty. */
    @Test
    public void hostGetsAnEmptyBannerViewByThePluginsName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, PlatformViewFactory> views = new HashMap<>();
        FlutterPangleAdPlugin plugin = new FlutterPangleAdPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), null,
                (type, factory) -> views.putIfAbsent(type, factory) == null));
        plugin.onAttachedToActivity(() -> activity);
        Map<String, Object> params = new HashMap<>();
        params.put("codeId", "YOUR_BANNER_AD_CODE_ID");
        params.put("width", 300);
        // The width is an int and the height is a double, so both number types reach the factory.
        params.put("height", 130.0);
        // The view is created with platform view id 7 and the ad parameters.
        PlatformView view = views.get("flutter_pangle_ad").create(activity, 7, params);
        Jobs.await(() -> true);
        assertTrue(view.getView() instanceof FrameLayout);
        assertEquals(0, ((FrameLayout) view.getView()).getChildCount());
        view.dispose();
    }
}

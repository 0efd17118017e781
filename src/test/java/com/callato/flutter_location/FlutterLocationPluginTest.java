/*
 * Tests the location plugin through its Flutter method channel. Geocoder is shadowed, and fixes
 * are fed through Robolectric's location manager. The plugin's binding registers its handlers in
 * the channels map, and call sends a MethodCall to the "flutter_location" handler. Replies are
 * collected in order, and each check removes the oldest one. Before initLocation, getLocation
 * fails at once. After it, getLocation answers only when a fix arrives and the looper runs, with
 * the address fields taken from the geocoder.
 */
package com.callato.flutter_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlutterLocationPluginTest.ShenzhenGeocoder.class)
public class FlutterLocationPluginTest {

    /** The device's geocoder: every fix on land lies in one district; one at sea (0, 0) has no address. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        /**
         * Only exactly (0, 0) gets no address. Every other fix gets the same single address, and
         * maxResults is ignored.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (latitude == 0 && longitude == 0) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            address.setSubLocality("南山区");
            return Collections.singletonList(address);
        }
    }

    /**
     * The binding's messenger is channels::put, so each handler the plugin registers is stored
     * under its channel name.
     */
    private final Map<String, BinaryMessenger.BinaryMessageHandler> channels = new HashMap<>();
    /**
     * Replies are stored in arrival order, and remove(0) takes them oldest first.
     */
    private final List<Object> replies = new ArrayList<>();

    /** What the Flutter host does: a method call on the plugin's channel through the messenger. */
    private void call(String method) {
        channels.get("flutter_location").onMessage(new MethodCall(method, null), replies::add);
    }

    @Test
    public void answersTheLocationOnlyAfterInit() {
        Application app = RuntimeEnvironment.getApplication();
        new FlutterLocationPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, channels::put, null));

        call("getLocation");
        // Before initLocation, getLocation answers at once with a failure list.
        assertEquals(Arrays.asList("-1", "腾讯定位SDK 定位失败", "-1"), replies.remove(0));
        call("getPlatformVersion");
        assertTrue(((List<?>) replies.remove(0)).get(0).toString().startsWith("Android "));
        call("unknown");
        // An unknown method is answered with null.
        assertNull(replies.remove(0));

        call("initLocation");
        assertEquals(Collections.singletonList("腾讯定位SDK 初始化成功"), replies.remove(0));
        call("getLocation");
        // After init, getLocation does not answer until a fix is delivered.
        assertTrue(replies.isEmpty());

        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.93);
        device.simulateLocation(fix);
        // The location listener only runs once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // A successful reply is a list whose first element is a JSON string.
        JSONObject location = JSON.parseObject((String) ((List<?>) replies.remove(0)).get(0));
        assertEquals("深圳市", location.getString("city"));
        assertEquals("广东省", location.getString("province"));
        assertEquals("南山区", location.getString("county"));
        assertEquals(22.54, location.getDoubleValue("latitude"), 1e-9);
        assertEquals(113.93, location.getDoubleValue("longitude"), 1e-9);

        // a second call within a second of the first fix is answered too; a fix with no city is answered with an error
        call("getLocation");
        fix.setLatitude(22.55);
        device.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(22.55, JSON.parseObject((String) ((List<?>) replies.remove(0)).get(0)).getDoubleValue("latitude"), 1e-9);
        call("getLocation");
        fix.setLatitude(0);
        fix.setLongitude(0);
        device.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // A fix with no address is answered with "OK" as its third element, where the answer
        // before init had "-1".
        assertEquals(Arrays.asList("-1", "腾讯定位SDK 定位失败", "OK"), replies.remove(0));
    }
}

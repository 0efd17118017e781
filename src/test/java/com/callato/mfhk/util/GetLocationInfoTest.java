package com.callato.mfhk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDLocation;

import org.apache.weex.bridge.JSCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetLocationInfoTest {

    @Test
    public void answersTheJsCallbackOnceFromLocationManager() {
        Application app = RuntimeEnvironment.getApplication();
        List<Object> answers = new ArrayList<>();
        // The page screen's path: a granted permission asks for a Baidu fix with no web handler.
        GetLocationInfo.getInstance().GetLocation(app, new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answers.add(data);
            }
        }, null, GetLocationInfo.Type.BD);

        LocationManager manager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.40);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Location later = new Location(fix);
        later.setLatitude(31.23);
        shadowOf(manager).simulateLocation(later);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        BDLocation location = (BDLocation) answers.get(0);
        assertEquals(BDLocation.TypeGpsLocation, location.getLocType());
        assertEquals(39.91, location.getLatitude(), 1e-9);
        assertEquals(116.40, location.getLongitude(), 1e-9);
    }
}

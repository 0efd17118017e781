/*
 * Checks the event module's getLocation through the page's permission request. The shared helper
 * starts the page, calls getLocation with a recording callback, waits for the permission request,
 * checks its code and permission, then hands back the user's choice. The granted case then feeds
 * fixes through the shadow LocationManager and expects only the first one back, as a BDLocation.
 * The refused case expects a single empty string.
 */
package com.callato.mfhk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    /** getLocation asks the screen for the location permission (request 100002) and answers as the user does. */
    private static Answers askAndAnswer(int grant) {
        WXPageActivity page = Jobs.startPage();
        Answers answers = new Answers();
        Jobs.call(page, "getLocation", answers);
        // Runs the main looper until a request is recorded, so the checks below never read null if
        // the request is posted to the looper rather than made inside the call.
        Jobs.await(() -> shadowOf(page).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(100002, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Hands the choice straight to the activity's callback, as the system would after its
        // dialog; the results array has one entry, matching the one requested permission.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
        return answers;
    }

    @Test
    public void grantedAnswersTheBaiduFix() {
        Answers answers = askAndAnswer(PackageManager.PERMISSION_GRANTED);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(113.93);
        LocationManager manager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(fix);
        // Waits for the first fix to be answered before sending the second, so the size check
        // below can tell one answer from two.
        Jobs.await(() -> !answers.isEmpty());
        // one fix per request: a later one reaches nobody
        Location later = new Location(fix);
        later.setLatitude(31.23);
        shadowOf(manager).simulateLocation(later);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One answer after two fixes: the callback got the first fix and nothing more.
        assertEquals(1, answers.size());
        BDLocation location = (BDLocation) answers.get(0);
        assertEquals(22.54, location.getLatitude(), 1e-9);
        assertEquals(113.93, location.getLongitude(), 1e-9);
    }

    @Test
    public void refusedAnswersEmpty() {
        assertEquals(Collections.singletonList(""), askAndAnswer(PackageManager.PERMISSION_DENIED));
    }
}

// Stand-in for the Tencent location SDK (com.tencent.map.geolocation.TencentLocationManager): a fresh fix comes from
// Android's LocationManager (GPS when allowed and on, else network), its province/city/district from Geocoder.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    private static TencentLocationManager sInstance;

    private final Context mContext;
    private final LocationManager mManager;
    private final Map<TencentLocationListener, LocationListener> mPending = new HashMap<>();

    private TencentLocationManager(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TencentLocationManager(context);
        }
        return sInstance;
    }

    /** Answers 0 when the request is placed, 1 when the device gives no location (none on, or no permission). */
    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        boolean gps = (request == null || request.allowGps) && mManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String provider = gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!mManager.isProviderEnabled(provider)) {
            return 1;
        }
        LocationListener update = location -> {
            mPending.remove(listener);
            // The stub always reports error 0 with reason "OK" and calls nothing when no fix
            // arrives, while the Tencent SDK reports a failed request through a nonzero error
            // here.
            listener.onLocationChanged(new Fix(location), 0, "OK");
        };
        try {
            mManager.requestSingleUpdate(provider, update, looper);
        } catch (SecurityException e) {
            return 1;
        }
        removeUpdates(listener);
        mPending.put(listener, update);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener update = mPending.remove(listener);
        if (update != null) {
            mManager.removeUpdates(update);
        }
    }

    private class Fix implements TencentLocation {
        private final Location mLocation;
        private Address mAddress;

        Fix(Location location) {
            mLocation = location;
            try {
                List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                mAddress = list == null || list.isEmpty() ? null : list.get(0);
            } catch (IOException | IllegalArgumentException e) {
                mAddress = null;
            }
        }

        public double getLatitude() {
            return mLocation.getLatitude();
        }

        public double getLongitude() {
            return mLocation.getLongitude();
        }

        public String getProvince() {
            return mAddress == null ? null : mAddress.getAdminArea();
        }

        public String getCity() {
            return mAddress == null ? null : mAddress.getLocality();
        }

        public String getDistrict() {
            return mAddress == null ? null : mAddress.getSubLocality();
        }
    }
}

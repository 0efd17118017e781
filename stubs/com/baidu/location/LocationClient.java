// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient): each requestLocation takes one fix
// from Android's LocationManager (GPS when opened and on, else network) and, when an address is wanted, its address
// from Geocoder; with no provider on or no permission the listeners get locType 62.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context mContext;
    private final LocationManager mManager;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private LocationListener mPending;

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * This only marks the client started, and no fix comes until requestLocation; the SDK starts
     * locating on start.
     */
    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
        if (mPending != null) {
            mManager.removeUpdates(mPending);
            mPending = null;
        }
    }

    /** Answers 0 when a fix is asked for, 1 when the client is not started. */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        boolean gps = mOption.openGps && mManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String provider = gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (mPending == null && mManager.isProviderEnabled(provider)) {
            mPending = location -> {
                mPending = null;
                deliver(toBDLocation(location, gps));
            };
            try {
                mManager.requestSingleUpdate(provider, mPending, Looper.getMainLooper());
                return 0;
            } catch (SecurityException e) {
                mPending = null;
            }
        } else if (mPending != null) {
            return 0;
        }
        BDLocation none = new BDLocation();
        none.setLocType(BDLocation.TypeCriteriaException);
        new Handler(Looper.getMainLooper()).post(() -> deliver(none));
        return 0;
    }

    private void deliver(BDLocation location) {
        for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation toBDLocation(Location location, boolean gps) {
        BDLocation result = new BDLocation();
        result.setLocType(gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        if (mOption.needAddress) {
            try {
                List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address address = list.get(0);
                    result.setProvince(address.getAdminArea());
                    result.setCity(address.getLocality());
                    result.setDistrict(address.getSubLocality());
                    result.setAddrStr(address.getAddressLine(0));
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address: the fix alone is answered
            }
        }
        return result;
    }
}

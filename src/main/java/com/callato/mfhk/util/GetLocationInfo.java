/*
 * Runs one-shot location lookups with the location SDK and sends the result to a Weex JS callback,
 * a bridge CompletionHandler, or both. GetLocation stores the callbacks, replaces any running
 * client with a new one configured for the requested coordinate type, starts it and requests a
 * location. The first location received goes to whichever callbacks are set, then the client is
 * stopped and dropped, so each call yields one result. Callbacks live in the singleton, so a newer
 * call replaces those of an earlier call that is still waiting.
 */
package com.callato.mfhk.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.apache.weex.bridge.JSCallback;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * 获取当前位置
 */

public class GetLocationInfo {

    private JSCallback mCallback;

    private CompletionHandler mCompletionHandler;

    private LocationClient locationClient;

    private static GetLocationInfo instance;

    /**
     * Creates the instance on first use without locking.
     */
    public static GetLocationInfo getInstance() {

        if (instance == null) {

            instance = new GetLocationInfo();
        }

        return instance;
    }

    public void GetLocation(Context context, JSCallback callback, CompletionHandler handler, Type type) {

        this.mCallback = callback;

        this.mCompletionHandler = handler;

        // The old client is stopped before it is replaced, so it cannot deliver a result to the
        // callbacks just stored.
        if (locationClient != null) {

            locationClient.stop();
        }

        locationClient = new LocationClient(context);

        // Listener and options are set on the new client before it is started.
        initLocationOption(type);

        if (!locationClient.isStarted()) {

            locationClient.start();
        }

        locationClient.requestLocation();
    }

    public enum Type {

        BD("bd09ll"),
        GC("gcj02");

        /**
         * The SDK coordinate type string passed to setCoorType.
         */
        private String name;

        Type(String name) {

            this.name = name;
        }
    }

    private void initLocationOption(Type type) {

        LocationClientOption locationOption = new LocationClientOption();

        // A fresh listener is registered on each new client.
        MyLocationListener locationListener = new MyLocationListener();

        locationClient.registerLocationListener(locationListener);

        //注册监听函数
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        locationOption.setCoorType(type.name);
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        locationOption.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要
        locationOption.setIsNeedLocationDescribe(true);
        //可选，设置是否需要地址描述
        locationOption.setNeedDeviceDirect(false);
        //可选，设置是否需要设备方向结果
        locationOption.setLocationNotify(true);
        //可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        locationOption.setIgnoreKillProcess(true);
        //可选，默认true，定位SDK内部是一个service，并放到了独立进程。
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        locationOption.setIsNeedLocationDescribe(true);
        //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        locationOption.setIsNeedLocationPoiList(true);
        //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        locationOption.SetIgnoreCacheException(false);
        //可选，默认false，设置是否收集CRASH信息，默认收集
        locationOption.setOpenGps(true);
        //可选，默认false，设置是否开启Gps定位
        locationOption.setIsNeedAltitude(false);
        //可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用
        locationOption.setOpenAutoNotifyMode();
        //可选，默认1000ms setOpenAutoNotifyMode(int autoNotifyInterval,int locationPriority,int locationPurpose)
        //开启定位SDK经纬度主动回调模式，并指定主动回调间隔（最小1s）、设置优先级，设置定位参数；
        //注意：开启后至少保证30S回调一次定位结果
        locationClient.setLocOption(locationOption);
    }

    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            if (mCallback != null) {

                // The whole location object goes to the JS side, and invokeAndKeepAlive leaves the
                // callback usable for later invocations.
                mCallback.invokeAndKeepAlive(bdLocation);
            }

            if (mCompletionHandler != null) {

                // Only latitude and longitude are sent; if put throws, whatever was added so far
                // is still passed to complete.
                JSONObject jsonObject = new JSONObject();

                try {

                    jsonObject.put("lat", bdLocation.getLatitude());

                    jsonObject.put("lng", bdLocation.getLongitude());

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                mCompletionHandler.complete(jsonObject);
            }

            // Stopping after the first result ends the GPS and auto-notify updates enabled in the
            // options. Clearing the field lets the next GetLocation skip its own stop.
            if (locationClient != null) {

                locationClient.stop();

                locationClient = null;
            }
        }
    }
}

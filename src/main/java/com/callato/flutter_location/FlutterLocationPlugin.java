/*
 * Bridges a Flutter method channel to the Tencent location SDK so Dart code can ask for a single
 * location fix. onAttachedToEngine registers the channel, and onMethodCall routes initLocation and
 * getLocation. initLocation must run first, because getLocation needs the manager and request it
 * creates. getLocation starts one fresh fix and keeps the Flutter result in a shared field; the
 * listener answers that result with a JSON string or an error, clears it and removes updates.
 * Detaching from the engine unhooks the handler and stops updates.
 */
package com.callato.flutter_location;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.TimeUnit;

public class FlutterLocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;

  private Context mContext;
  /**
   * The reply waiting for the latest getLocation call; it is null when nothing is waiting and is
   * set back to null once the listener answers.
   */
  private MethodChannel.Result mCurrentResult;
  private TencentLocationManager mLocationManager;
  private TencentLocationRequest mRequest;
  // 当前位置信息
  private TencentLocation currentLocation = null;
  // 上次地址更新时间
  private long locationUpdatedAt = Long.MIN_VALUE;





  // 位置信息监听器
  TencentLocationListener mListener = new TencentLocationListener() {
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
      Log.d("substring", "onLocationChanged " + reason);
      boolean shouldUpdateLocation;
      // The first fix is always cached, so the MIN_VALUE start of locationUpdatedAt is never used
      // in the subtraction below.
      if (currentLocation == null) {
        shouldUpdateLocation = true;
      } else {
        long now = System.currentTimeMillis();
        // 时间间隔至少1秒 才进行更新位置
        if (TimeUnit.MILLISECONDS.toSeconds(now - locationUpdatedAt) >= TimeUnit.MILLISECONDS.toSeconds(1000)) {
          shouldUpdateLocation = true;
        } else {
          shouldUpdateLocation = false;
        }
      }

      if (shouldUpdateLocation) {
        currentLocation = location;
        locationUpdatedAt = System.currentTimeMillis();
      }

      // The pending result is answered only once per request, because updates are removed right
      // after replying. A failed fix or a fix without a city is answered with an error.
      if (mCurrentResult != null) {
        if (error != TencentLocation.ERROR_OK || location == null || location.getCity() == null){
          mCurrentResult.error("-1" , "腾讯定位SDK 定位失败", reason);
          mCurrentResult = null;
          mLocationManager.removeUpdates(mListener);
          return;
        }
        // Success is sent as a JSON string rather than a map, with the district under the key
        // county.
        JSONObject object = new JSONObject();
        object.put("city", location.getCity());
        object.put("province", location.getProvince());
        object.put("latitude", location.getLatitude());
        object.put("longitude", location.getLongitude());
        object.put("county",location.getDistrict());
        mCurrentResult.success(JSON.toJSONString(object));
        mCurrentResult = null;
        mLocationManager.removeUpdates(mListener);
      }
    }




    @Override
    public void onStatusUpdate(String name, int status, String desc) {
      Log.d("substring", "onStatusUpdate " + name);
      Log.d("substring", "onStatusUpdate " + status);
      Log.d("substring", "onStatusUpdate " + desc);
    }
  };







  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // The Dart side must use this same channel name for its calls to arrive here.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_location");
    channel.setMethodCallHandler(this);
    mContext = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("initLocation")){
      initLocation(result);
    } else if (call.method.equals("getLocation")) {
      getLocation(result);
    } else {
      result.notImplemented();
    }
  }



  // 初始化定位
  private void initLocation(MethodChannel.Result result) {
    // Only sets up state; nothing is requested until getLocation, which checks that both fields
    // have been set.
    mLocationManager = TencentLocationManager.getInstance(mContext);

    // 创建定位请求
    mRequest = TencentLocationRequest.create();
    // 设置定位间隔
    mRequest.setInterval(10000000L);
    // 设置请求 level
    mRequest.setRequestLevel(3);
    // 允许GPS定位
    mRequest.setAllowGPS(true);
    // 允许获取方向
    mRequest.setAllowDirection(true);
    // 开启室内定位
    mRequest.setIndoorLocationMode(true);
    result.success("腾讯定位SDK 初始化成功");
    Log.d("substring", "腾讯定位SDK 初始化成功");

  }



  /**
   * 开始单次定位
   *
   * */
  private void getLocation(MethodChannel.Result result) {

    // Calling this before initLocation gives error code -1 instead of starting a request.
    if (mLocationManager == null || mRequest == null) {
      result.error("-1" , "腾讯定位SDK 定位失败","-1");
      return;
    }

    // Callbacks arrive on the main looper, which is the thread Flutter expects the result to be
    // answered on.
    mLocationManager.requestSingleFreshLocation(null, mListener, Looper.getMainLooper());
    // 保存结果回调
    mCurrentResult =  result;
  }


  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    // The guard is needed because initLocation may never have run; a result that is still pending
    // is left unanswered.
    if (mLocationManager != null) {
      mLocationManager.removeUpdates(mListener);
    }
  }
}

/*
 * Detects whether the Xiaomi MiPush channel applies on this device, registers with MiPushClient,
 * and forwards messages, tokens and status codes to the JPush core through XMPushManager.doAction.
 * Detection runs once under the class lock. The lowercased manufacturer must match romName or
 * blackshark, MiPush must say its push should be used, and the app must declare an enabled
 * receiver extending PushMessageReceiver. The app key and id come from a bundle handed to register
 * or, failing that, from manifest meta-data. They are cached in static fields that
 * isNeedClearToken also reads. Registration registers with MiPush and enables push unless JPush
 * reports itself stopped.
 */
package cn.jpush.android.thirdpush.xiaomi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;

public class XMPushHelper {

  /**
   * Becomes true only after init completes. A null context or an exception from checkSupport
   * leaves it false, so detection runs again on the next call.
   */
  private static boolean initialized;
  private static boolean supported;
  public static final String romName = "".toLowerCase();
  private static String appKey = null;
  private static String appId = null;
  /**
   * Config handed in through the API, which loadConfig prefers over the manifest. Once a non-null
   * bundle is stored here, later bundles are ignored.
   */
  private static Bundle pushBundle = null;

  public static boolean isSupport(Context context) {
    init(context);
    return supported;
  }

  /**
   * Synchronized so that concurrent first calls run detection once and all see the same supported
   * flag.
   */
  public synchronized static void init(Context context) {
    if (initialized) {
      return;
    }

    if (context == null) {
      Logger.d("XMPushHelper", "context is null");
      return;
    }

    String sysName = "";
    try {
      sysName = Build.MANUFACTURER;
    } catch (Throwable tr) {
      Logger.ww("XMPushHelper", "get MANUFACTURER failed - error:" + tr);
    }

    // An empty manufacturer is rejected before any comparison, so a failed manufacturer read never
    // reaches the MiPush checks.
    if (!TextUtils.isEmpty(sysName) && (TextUtils.equals(romName, sysName.toLowerCase()) || TextUtils.equals("blackshark", sysName.toLowerCase()))) {
      if (checkSupport(context)) {
        supported = true;
      }
    }
    Logger.kd("XMPushHelper", (supported ? "support " : "not support ") + romName);
    initialized = true;
  }

  public static void register(final Context context, Bundle bundle) {
    init(context);
    try {
      if (pushBundle == null) {
        pushBundle = bundle;
      }
      // Runs on each register call, unlike getAppKey and getAppId, which load only while their
      // cached value is empty.
      loadConfig(context);
      if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
        reportException(context,"");
        Logger.ke("XMPushHelper", "xiaomi sdk appkey or appid was empty,please check your manifest config");
        return;
      }
      // The id is passed before the key. enablePush follows only when JPush is not stopped, so
      // registering does not switch vendor push back on for a stopped app.
      MiPushClient.registerPush(context, appId, appKey);
      if (!isPushStopped(context)) {
        MiPushClient.enablePush(context);
      }
    } catch (Throwable e) {
      reportException(context,"");
      Logger.e("XMPushHelper", "#unexpected - register error:", e);
    }
  }

  /**
   * Asks JPushInterface.isPushStopped by reflection. Any failure, including a missing class, is
   * logged and treated as not stopped.
   */
  private static boolean isPushStopped(Context mContext) {
    boolean isPushStopped = false;
    try {
      Class<?> jpushInterface = Class.forName("cn.jpush.android.api.JPushInterface");
      isPushStopped = (Boolean) jpushInterface.getDeclaredMethod("isPushStopped", new Class[]{Context.class})
          .invoke(jpushInterface, new Object[]{mContext});
      Logger.ki("XMPushHelper", " isPushStopped:" + isPushStopped);
    } catch (Throwable e) {
      Logger.e("XMPushHelper", " isSupportHonorPush error:" + e);
    }
    return isPushStopped;
  }

  /**
   * Uses the same report format as the vivo helper, but with platform 1 and an empty vendor
   * version. Errors are swallowed so reporting cannot break registration.
   */
  public static void reportException(Context context, String code) {
    try {
      Bundle bundle = new Bundle();
      bundle.putString("code", code);
      //eg: {"":"1","plugin_sdk_ver":"5.2.0","vendor_sdk_ver":""}
      JSONObject ext = new JSONObject();
      ext.put("", String.valueOf(1));
      ext.put("plugin_sdk_ver", "5.2.0");
      ext.put("vendor_sdk_ver", "");
      bundle.putString("extra", ext.toString());
      XMPushManager.doAction(context,
                             "action_send_exception",
                             bundle);
    } catch (Throwable t) {
    }
  }

  /**
   * Reloads config only while the cached value is empty, so a missing key repeats the lookup on
   * every call.
   */
  public static String getAppKey(Context context) {
    if (TextUtils.isEmpty(appKey)) {
      loadConfig(context);
    }
    return appKey;
  }

  public static String getAppId(Context context) {
    if (TextUtils.isEmpty(appId)) {
      loadConfig(context);
    }
    return appId;
  }

  /**
   * Reads config in two stages: first the API bundle, then manifest meta-data only if both values
   * are still empty. The manifest path returns early, skipping the trimming below, when package
   * info or meta-data is missing.
   */
  private static void loadConfig(Context context) {
    if (context == null) {
      Logger.w("XMPushHelper", "context was null");
      return;
    }
    try {
      try {
        if (pushBundle != null) {
          appKey = pushBundle.getString("");
          appId = pushBundle.getString("");
        } else {
          Logger.d("XMPushHelper", "NO push  config from api.");
        }
      } catch (Throwable be) {
        Logger.d("XMPushHelper", "load push data defined from api error=" + be);
      }
      try {
        // The manifest is read only when both values are empty. A bundle that supplies just one
        // value therefore leaves the other empty, and register later stops with a report.
        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(appKey)) {
          ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                  context.getPackageName(), PackageManager.GET_META_DATA);
          if (null == appInfo) {
            Logger.w("XMPushHelper", "metadata: Can not get metaData from ApplicationInfo");
            return;
          }
          Bundle bundle = appInfo.metaData;
          if (null == bundle) {
            Logger.d("XMPushHelper", "NO meta data defined in manifest.");
            return;
          }
          appKey = bundle.getString("");
          appId = bundle.getString("");
          Logger.d("XMPushHelper", "use manifest push config");
        }else {
          Logger.d("XMPushHelper", "use api push config");
        }
        // A value longer than three characters that passes the prefix check loses its first three
        // characters, so a 10-character value keeps 7. A value of three characters or fewer counts
        // as not defined and is set to null.
        if (!TextUtils.isEmpty(appKey) && appKey.length() > 3) {
          if (appKey.startsWith("")) {
            appKey = appKey.substring(3, appKey.length());
          }
        }else {
          Logger.w("XMPushHelper", "metadata: XIAOMI_APPKEY - not defined in manifest");
          appKey = null;
        }
        if (!TextUtils.isEmpty(appId) && appId.length() > 3) {
          if (appId.startsWith("")) {
            appId = appId.substring(3, appId.length());
          }
        }else {
          Logger.w("XMPushHelper", "metadata: XIAOMI_APPID - not defined in manifest");
          appId = null;
        }
      } catch (Throwable pe) {
        Logger.w("XMPushHelper", "load plugin sdk config info error:"+pe);
      }
    } catch (Throwable e) {
      Logger.w("XMPushHelper", "load plugin sdk config info error:" + e);
    }
    Logger.kd("XMPushHelper", "XIAOMI_APPKEY value:"+appKey);
    Logger.kd("XMPushHelper", "XIAOMI_APPID value:"+appId);
  }

  /**
   * Defers to MiPush's own decision. Any exception it throws reaches checkSupport and is rethrown
   * there.
   */
  private static boolean shouldUseMIUIPush(Context context) {
    if (MiPushClient.shouldUseMIUIPush(context)) {
      return true;
    }
    return false;
  }

  private static boolean checkSupport(Context context) {
    boolean result = false;
    try {
      if (shouldUseMIUIPush(context)) {
        result = checkReceiver(context);
      } else {
        Logger.kd("XMPushHelper", "should not Use MIUIPush");
      }
    } catch (Throwable e) {
      Logger.ke("XMPushHelper", "Please check *.jar files your project depends on, can't load class - com.xiaomi.mipush.sdk.MiPushClient \nerror:"+e);
      // A missing or unloadable MiPush SDK becomes a RuntimeException out of init rather than a
      // silent not-supported result.
      throw new RuntimeException("Please check *.jar files your project depends on.", e);
    }
    return result;
  }

  private static boolean checkReceiver(Context context) {
    ActivityInfo receiverInfo = getReceiverInfo(context, context.getPackageName(), PushMessageReceiver.class);
    if(receiverInfo != null) {
      Logger.d("XMPushHelper", "found receiver:" + receiverInfo.name);
    } else {
      Logger.ww("XMPushHelper", "AndroidManifest.xml missing receiver extends xiaomi's PushMessageReceiver");
      return false;
    }
    return true;

  }

  /**
   * Scans the package's receivers and returns the first enabled one whose class extends
   * class4Check. Classes that fail to load are skipped, and a failed lookup yields null.
   */
  private static ActivityInfo getReceiverInfo(Context context, String packageName, Class<? extends BroadcastReceiver> class4Check) {
    if (context == null || TextUtils.isEmpty(packageName) || class4Check == null) {
      Logger.w("XMPushHelper", "Action - hasComponent, invalid param, context:" + context + ",packageName:" + packageName + "" + class4Check);
      return null;
    }
    try {
      PackageInfo pInfo = JCoreHelper.getPackageInfo(context, packageName, PackageManager.GET_RECEIVERS);
      if (pInfo != null && pInfo.receivers != null && pInfo.receivers.length != 0) {
        for (ActivityInfo aInfo : pInfo.receivers) {
          try {
            Class aClass = Class.forName(aInfo.name, false, class4Check.getClassLoader());
            if (class4Check.isAssignableFrom(aClass) && aInfo.enabled) {
              return aInfo;
            }
          } catch (Throwable e) {//ignore one class
          }
        }
      }
    } catch (Throwable t) {
      Logger.ww("XMPushHelper", "getReceiver error:" + t);
    }
    return null;
  }

  public static String getToken(Context context) {
    return MiPushClient.getRegId(context);
  }

  /**
   * Uses the same fingerprint logic as the vivo channel: the first call stores the hash and
   * returns false, and a later change stores the new hash and returns true. Both channels write
   * the same preference key.
   */
  public static boolean isNeedClearToken(Context mContext) {
    String xmAppKey = getAppKey(mContext);
    String xmAppId = getAppId(mContext);
    if (TextUtils.isEmpty(xmAppId) || TextUtils.isEmpty(xmAppKey)) {
      Logger.ii("XMPushHelper", romName + "appkey or appid is empty,need not clear plugin rid");
      return false;
    }
    String jpushAppKey = JCoreHelper.getAppKey(mContext);
    if (TextUtils.isEmpty(jpushAppKey)) {
      Logger.ii("XMPushHelper", "jpush appkey is empty,need not clear plugin rid");
      return false;
    }
    String oldFlag = Sp.get(mContext, Key.ThirdPush_ClearFlag());
    String newFlag = XMPushManager.toMD5(xmAppKey + xmAppId + jpushAppKey + JCoreHelper.getJCoreSDKVersionInt() +
                                               JCoreHelper.getJPushSDKVersionInt());
    if (TextUtils.isEmpty(oldFlag)) {
      Sp.set(mContext, Key.ThirdPush_ClearFlag().set(newFlag));
      return false;
    }
    // An empty new hash returns true without overwriting the stored one.
    if (TextUtils.isEmpty(newFlag)) {
      return true;
    }
    if (!TextUtils.equals(oldFlag, newFlag)) {
      Sp.set(mContext, Key.ThirdPush_ClearFlag().set(newFlag));
      return true;
    }
    return false;
  }

  /**
   * Forwards a MiPush message to the core under the given action, with its content, message id,
   * notify id and platform byte 1. A null message or an empty action sends nothing, and errors are
   * only logged.
   */
  public static void sendMiPushMessage(Context context, MiPushMessage miPushMessage, String action) {
    try {
      if (miPushMessage == null) {
        Logger.d("XMPushHelper", "miPushMessage is null");
        return;
      }
      Logger.d("XMPushHelper", "MiPushMessage:" + miPushMessage);
      if (!TextUtils.isEmpty(action)) {
        Bundle bundle = new Bundle();
        bundle.putString("data", miPushMessage.getContent());
        bundle.putString("msg_id", miPushMessage.getMessageId());
        bundle.putInt("noti_id", miPushMessage.getNotifyId());
        bundle.putByte("platform", (byte) 1);
        XMPushManager.doAction(context, action, bundle);
      }
    } catch (Throwable t) {
      Logger.w("XMPushHelper", "doMiPushMessage error:" + t.getMessage());
    }
  }

  /**
   * Removes one MiPush notification by id. clearAllNotification uses the overload without an id to
   * remove them all.
   */
  public static void clearNotification(Context context, int notificationId) {
    Logger.d("XMPushHelper", "clearNotification ,notificationID:" + notificationId);
    MiPushClient.clearNotification(context, notificationId);
  }

  public static void clearAllNotification(Context context) {
    Logger.d("XMPushHelper", "clearAllNotification ");
    MiPushClient.clearNotification(context);
  }

  /**
   * The value 1 matches the platform byte used in sendMiPushMessage and reportException.
   */
  public static byte getRomType(Context context) {
    return 1;
  }

}

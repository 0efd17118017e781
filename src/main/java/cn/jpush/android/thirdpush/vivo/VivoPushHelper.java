/*
 * Detects whether the vivo push channel can be used on this device, registers with the vivo push
 * client, and forwards its registration id and status codes to the JPush core through
 * VivoPushManager.doAction. The methods share static state: init works out the supported flag once
 * per process, and the app key and id are read lazily from manifest meta-data and then cached.
 * Support needs three checks in order: the manufacturer is vivo, the vivo client reports support,
 * and the app declares an enabled receiver extending OpenClientPushMessageReceiver. Registration
 * initializes the client with a config that accepts the privacy statement, then turns push on. The
 * regId arrives later through a query listener, which reports it as a token along with a status
 * code.
 */
package cn.jpush.android.thirdpush.vivo;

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

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.json.JSONObject;

public class VivoPushHelper {

  /**
   * Set only after a full init run, so later init calls return early. An exception thrown from
   * checkSupport leaves it false, and the next call repeats detection.
   */
  private static boolean initialized;
  /**
   * Result of detection. It stays false on non-vivo devices and whenever init has not yet run to
   * completion.
   */
  private static boolean supported;
  /**
   * Cached manifest value, null when absent or empty. Because it stays null in that case,
   * getAppKey and getAppId call loadConfig again on every call.
   */
  private static String appKey;
  private static String appId;

  public static void init(final Context context) {
    if (initialized) {
      return;
    }

    // A null context returns before initialized is set, so a later call with a real context still
    // runs detection.
    if (context == null) {
      Logger.d("VivoPushHelper", "context is null");
      return;
    }

    String sysName = "";
    try {
      sysName = Build.MANUFACTURER;
    } catch (Throwable tr) {
      Logger.ww("VivoPushHelper", "get MANUFACTURER failed - error:" + tr);
    }

    // The brand check ignores case. On any other brand, or if reading the manufacturer failed and
    // sysName stayed empty, supported stays false and the vivo client is never touched.
    if ("VIVO".equalsIgnoreCase(sysName)) {
      if (checkSupport(context)) {
        supported = true;
      }
    }

    Logger.kd("VivoPushHelper", (supported ? "support " : "not support ") + "VIVO");
    initialized = true;
  }

  private static boolean checkSupport(Context context) {
    boolean result = false;
    try {
      // The receiver is checked only when the vivo client itself says the device supports its
      // push.
      if (PushClient.getInstance(context).isSupport()) {
        result = checkReceiver(context);
      } else {
        Logger.kd("VivoPushHelper", "should not Use Vivo Push");
      }
    } catch (Throwable e) {
      Logger.ke("VivoPushHelper", "Please check *.jar files your project depends on, can't load class - com.vivo.push.PushClient \nerror:"+e);
      // Rethrowing means a missing vivo SDK surfaces to the caller of init as a RuntimeException
      // instead of a silent not-supported result.
      throw new RuntimeException("Please check *.jar files your project depends on.", e);
    }
    return result;
  }

  private static boolean checkReceiver(Context context) {
    ActivityInfo receiverInfo = getReceiverInfo(context, context.getPackageName(), OpenClientPushMessageReceiver.class);
    if(receiverInfo != null) {
      Logger.d("VivoPushHelper", "found receiver:" + receiverInfo.name);
    } else {
      Logger.ww("VivoPushHelper", "AndroidManifest.xml missing receiver extends vivo's OpenClientPushMessageReceiver");
      return false;
    }
    return true;

  }

  /**
   * Returns the first receiver of the package whose class extends class4Check and is enabled. It
   * returns null on bad parameters, when there are no receivers, or when the package lookup fails.
   */
  private static ActivityInfo getReceiverInfo(Context context, String packageName, Class<? extends BroadcastReceiver> class4Check) {
    if (context == null || TextUtils.isEmpty(packageName) || class4Check == null) {
      Logger.w("VivoPushHelper", "Action - hasComponent, invalid param, context:" + context + ",packageName:" + packageName + "" + class4Check);
      return null;
    }
    try {
      PackageInfo pInfo = JCoreHelper.getPackageInfo(context, packageName, PackageManager.GET_RECEIVERS);
      if (pInfo != null && pInfo.receivers != null && pInfo.receivers.length != 0) {
        for (ActivityInfo aInfo : pInfo.receivers) {
          try {
            // Loading with initialize set to false and the vendor class's loader checks the type
            // without running static initializers. A receiver class that cannot be loaded throws
            // and is skipped, so one bad entry does not stop the scan.
            Class aClass = Class.forName(aInfo.name, false, class4Check.getClassLoader());
            if (class4Check.isAssignableFrom(aClass) && aInfo.enabled) {
              return aInfo;
            }
          } catch (Throwable e) {//ignore one class
          }
        }
      }
    } catch (Throwable t) {
      Logger.ww("VivoPushHelper", "getReceiver error:" + t);
    }
    return null;
  }
  /**
   * Sends a code to the core under action_send_exception, with an extra JSON holding the platform,
   * the plugin version and the vendor SDK version. Callers pass an empty code both after a
   * successful regId query and on missing config. Any failure while building or sending is
   * swallowed.
   */
  public static void reportException(Context context, String code) {
    try {
      Bundle bundle = new Bundle();
      bundle.putString("code", code);
      //eg: {"":"5","plugin_sdk_ver":"5.2.0","vendor_sdk_ver":""}
      JSONObject ext = new JSONObject();
      ext.put("", String.valueOf(5));
      ext.put("plugin_sdk_ver", "5.2.0");
      ext.put("vendor_sdk_ver", getVendorSdkVer(context));
      bundle.putString("extra", ext.toString());
      VivoPushManager.doAction(context,
                               "action_send_exception",
                               bundle);
    } catch (Throwable t) {
    }
  }

  /**
   * Asks the vivo client for its regId through a listener. The id reaches the core from
   * onTokenSuccess via reportToken, and a failure reports its code through reportException.
   */
  public static String getToken(Context context) {
      try {
        // The application context is captured for the listener, so the callback works with a
        // context that lives as long as the app.
        final Context appContext = context.getApplicationContext();
        PushClient.getInstance(context).getRegId(
            new IPushQueryActionListener() {
              @Override
              public void onFail(Object o) {
                // The failure code arrives as an Object and is cast to Integer, so any other type
                // would throw inside the callback.
                onTokenFail((Integer) o);
              }

              @Override
              public void onSuccess(Object o) {
                onTokenSuccess((String) o);
              }

              // Reports the query as a success first, then hands the token to reportToken.
              public void onTokenSuccess(String token) {
                reportException(appContext,"");
                Logger.kd("VivoPushHelper", "getRegId Vivo success token:" + token);
                reportToken(token, appContext);
              }

              public void onTokenFail(Integer integer) {
                reportException(appContext, "" + integer);
                Logger.kd("VivoPushHelper", "getRegId Vivo failed code="+integer);
              }
            });

        // the token is delivered asynchronously through the listener
        String token = null;
        Logger.kd("VivoPushHelper", "VIVO regId:"+token);
        return token;
      } catch (Throwable t) {
        Logger.kw("VivoPushHelper", "get Token error#"+t);
      }
    return null;
  }

  /**
   * Runs detection lazily on first use, so callers do not need to call init beforehand.
   */
  public static boolean isSupport(Context context) {
    init(context);
    return supported;
  }

  /**
   * Reads the key and id, and stops with a report if either is empty. Otherwise it initializes the
   * client and turns push on. Any throwable is reported with an empty code and logged.
   */
  public static void register(final Context context) {
    init(context);
    try {
      String vivoAppKey = getAppKey(context);
      String vivoAppId = getAppId(context);
      Logger.d("VivoPushHelper", "vivoAppKey:" + vivoAppKey + ",vivoAppId:" + vivoAppId);
      if (TextUtils.isEmpty(vivoAppKey) || TextUtils.isEmpty(vivoAppId)) {
        reportException(context, "");
        Logger.ke("VivoPushHelper", "vivo sdk appkey or appid was empty,please check your manifest config");
        return;
      }
      PushConfig pushConfig = new PushConfig.Builder()
          .agreePrivacyStatement(true)
          .build();
      // initialize must run before turnOnPush so the client already holds its config.
      PushClient.getInstance(context).initialize(pushConfig);
      PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
        @Override
        public void onStateChanged(int state) {
          Logger.kd("VivoPushHelper", "register state:" + state);
          // State codes are reported only from the main process, so other processes of the app do
          // not send the same state again.
          if(isMainProcess(context)) {
            reportException(context, String.valueOf(state));
          }
        }
      });
    } catch (Throwable t) {
      reportException(context, "");
      Logger.ee("VivoPushHelper", "register error#", t);
    }
  }

  /**
   * Gets the current process name by reflection on the core's AndroidUtil and compares it with the
   * package name, which is the default name of an Android app's main process.
   */
  private static boolean isMainProcess(Context context) {
    try {
      Class<?> androidUtil = Class.forName("cn.jpush.android.util.AndroidUtil");
      String curProcess = (String) androidUtil.getDeclaredMethod("getCurProcessName", new Class[]{Context.class})
          .invoke(androidUtil, new Object[]{context});
      return TextUtils.equals(curProcess, context.getPackageName());
    } catch (Throwable t) {
      // treat as main process when the process name can't be resolved
    }
    return true;
  }

  /**
   * Reloads the manifest only while the cached value is empty, so a missing key costs a
   * package-manager lookup on every call.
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
   * Fills appKey and appId from the app's manifest meta-data. Missing package info or meta-data
   * returns early and leaves the previous values untouched. Empty values are stored as null.
   */
  private static void loadConfig(Context context) {
    if (context == null) {
      Logger.w("VivoPushHelper", "context was null");
      return;
    }
    try {
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
          context.getPackageName(), PackageManager.GET_META_DATA);
      if (null == appInfo) {
        Logger.w("VivoPushHelper", "metadata: Can not get metaData from ApplicationInfo");
        return;
      }
      Bundle bundle = appInfo.metaData;
      if (null == bundle) {
        Logger.d("VivoPushHelper", "NO meta data defined in manifest.");
        return;
      }
      appKey = bundle.getString("com.vivo.push.api_key");
      // The id is read as any type and turned into a string because Android stores a numeric
      // android:value as an Integer. For a value of 12345, getString would give null, while this
      // gives "12345".
      appId = bundle.get("com.vivo.push.app_id") == null? null:String.valueOf(bundle.get("com.vivo.push.app_id"));
      if (TextUtils.isEmpty(appKey)) {
        Logger.w("VivoPushHelper", "metadata: com.vivo.push.api_key - not defined in manifest");
        appKey = null;
      }
      if (TextUtils.isEmpty(appId)) {
        Logger.w("VivoPushHelper", "metadata: com.vivo.push.app_id - not defined in manifest");
        appId = null;
      }
    } catch (Throwable e) {
      Logger.w("VivoPushHelper", "load plugin sdk config info error:" + e);
    }
    Logger.kd("VivoPushHelper", "com.vivo.push.api_key value:" + appKey);
    Logger.kd("VivoPushHelper", "com.vivo.push.app_id value:" + appId);
  }

  /**
   * Compares a fresh fingerprint with the one kept in shared preferences under the third-push
   * clear flag. The fingerprint is a hash of the vivo key, the vivo id, the JPush app key and the
   * two SDK version numbers.
   */
  public static boolean isNeedClearToken(Context mContext) {
    String vivoAppKey = getAppKey(mContext);
    String vivoAppId = getAppId(mContext);
    if (TextUtils.isEmpty(vivoAppId) || TextUtils.isEmpty(vivoAppKey)) {
      Logger.ii("VivoPushHelper", "VIVOappkey or appid is empty,need not clear plugin rid");
      return false;
    }
    String jpushAppKey = JCoreHelper.getAppKey(mContext);
    if (TextUtils.isEmpty(jpushAppKey)) {
      Logger.ii("VivoPushHelper", "jpush appkey is empty,need not clear plugin rid");
      return false;
    }
    String oldFlag = Sp.get(mContext, Key.ThirdPush_ClearFlag());
    String newFlag = VivoPushManager.toMD5(vivoAppKey + vivoAppId + jpushAppKey + JCoreHelper.getJCoreSDKVersionInt() +
                                               JCoreHelper.getJPushSDKVersionInt());
    // The first call only records the fingerprint and returns false. Afterwards any change to an
    // input, such as a new vivo app id, gives a different hash, which is stored and returns true
    // once.
    if (TextUtils.isEmpty(oldFlag)) {
      Sp.set(mContext, Key.ThirdPush_ClearFlag().set(newFlag));
      return false;
    }
    // An empty hash counts as changed but is not stored, so the preference keeps its old value.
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
   * Platform byte 5 matches getRomType and the value in the exception extra, so the core can tell
   * that this token came from the vivo channel.
   */
  public static void reportToken(String token, Context mContext) {
    Bundle bundle = new Bundle();
    bundle.putString("token", token);
    bundle.putByte("platform", (byte) 5);
    VivoPushManager.doAction(mContext,
                             "action_register_token",
                             bundle);
  }

  public static byte getRomType(Context context) {
    return 5;
  }

  public static String getVendorSdkVer(Context context) {
    return "";
  }

}

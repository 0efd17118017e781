/*
 * Adapts the MiPush channel to the JThirdPlatFormInterface contract by delegating to the static
 * XMPushHelper, so every instance shares its detection result and cached config. Unlike the vivo
 * adapter, it passes the register bundle through and implements notification clearing. It also
 * implements push stop and resume. The helper calls doAction and toMD5 through this class.
 */
package cn.jpush.android.thirdpush.xiaomi;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JThirdPlatFormInterface;
import cn.jpush.android.helper.Logger;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * JPush SDK 小米厂商通道实现。
 */
public class XMPushManager extends JThirdPlatFormInterface {

  private static final String TAG = "XMPushManager";

  @Override
  public void init(Context context) {
    XMPushHelper.init(context);
  }

  @Override
  public String getToken(Context context) {
    return XMPushHelper.getToken(context);
  }

  @Override
  public boolean isSupport(Context context) {
    return XMPushHelper.isSupport(context);
  }

  @Override
  public byte getRomType(Context context) {
    return XMPushHelper.getRomType(context);
  }

  @Override
  public void register(Context context, Bundle pushBundle) {
    // The helper keeps this bundle as its API-side config source, which takes precedence over
    // manifest meta-data.
    XMPushHelper.register(context,pushBundle);
  }

  @Override
  public String getRomName() {
    return XMPushHelper.romName;
  }

  @Override
  public String getAppkey(Context context) {
    return XMPushHelper.getAppKey(context);
  }

  @Override
  public String getAppId(Context context) {
    return XMPushHelper.getAppId(context);
  }

  @Override
  public boolean isNeedClearToken(Context mContext) {
    return XMPushHelper.isNeedClearToken(mContext);
  }

  @Override
  public void clearNotification(Context mContext, int mNotificationId) {
    XMPushHelper.clearNotification(mContext, mNotificationId);
  }

  @Override
  public void clearAllNotification(Context mContext) {
    XMPushHelper.clearAllNotification(mContext);
  }

  /**
   * Stop and resume call MiPushClient directly, switching vendor delivery off or on without
   * changing the helper's cached state.
   */
  @Override
  public void stopPush(Context context) {
    Logger.d(TAG, "stopPush");
    MiPushClient.disablePush(context);
  }

  @Override
  public void resumePush(Context context) {
    Logger.d(TAG, "resumePush");
    MiPushClient.enablePush(context);
  }

  @Override
  public boolean needSendToMainProcess() {
    return true;
  }
}

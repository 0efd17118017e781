/*
 * Adapts the vivo channel to the JThirdPlatFormInterface contract by passing each call to the
 * static VivoPushHelper, so every instance shares one detection result and one cached config. The
 * helper in turn calls doAction and toMD5 through this class to send data to the core and build
 * its fingerprint.
 */
package cn.jpush.android.thirdpush.vivo;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JThirdPlatFormInterface;

/**
 * JPush SDK VIVO厂商通道实现。
 */
public class VivoPushManager extends JThirdPlatFormInterface {
    private static final String TAG = "VivoPushManager";

    @Override
    public void init(Context context) {
        VivoPushHelper.init(context);
    }

    @Override
    public String getToken(Context context) {
        return VivoPushHelper.getToken(context);
    }

    @Override
    public boolean isSupport(Context context) {
        return VivoPushHelper.isSupport(context);
    }

    @Override
    public byte getRomType(Context context) {
        return VivoPushHelper.getRomType(context);
    }

    @Override
    public void register(Context context, Bundle bundle) {
        // The bundle is ignored, because vivo config comes only from manifest meta-data.
        VivoPushHelper.register(context);
    }

    @Override
    public String getAppkey(Context context) {
        return VivoPushHelper.getAppKey(context);
    }

    @Override
    public String getAppId(Context context) {
        return VivoPushHelper.getAppId(context);
    }

    @Override
    public boolean isNeedClearToken(Context mContext) {
        return VivoPushHelper.isNeedClearToken(mContext);
    }

    /**
     * Notification clearing is a no-op for this channel, both for a single id and for all
     * notifications.
     */
    @Override
    public void clearNotification(Context mContext, int mNotificationId) {
    }

    @Override
    public void clearAllNotification(Context mContext) {
    }

    @Override
    public String getRomName() {
        return "VIVO";
    }

    @Override
    public boolean needSendToMainProcess() {
        return true;
    }
}

/*
 * Builds one Device from IMEI, IMSI and utdid lookups on the first call, then hands back that same
 * object on every later call, whatever Context is passed.
 */
package com.taobao.statistic.core;

import android.content.Context;

import com.alibaba.analytics.utils.PhoneInfoUtils;
import com.ut.device.UTDevice;

/**
 * 设备相关信息
 */
@Deprecated
public class DeviceInfo {
    private static Device cachedDevice = null;

    /**
     * 首次调用时读取设备信息并缓存，之后直接返回缓存
     */
    @Deprecated
    public static Device getDevice(Context context) {
        if (cachedDevice != null) {
            return cachedDevice;
        } else {
            Device dev = new Device();
            dev.setImei(PhoneInfoUtils.getImei(context));
            dev.setImsi(PhoneInfoUtils.getImsi(context));
            dev.setUdid(UTDevice.getUtdid(context));

            // Later calls return this object, so identifiers read here are never refreshed.
            cachedDevice = dev;

            return cachedDevice;
        }

    }
}

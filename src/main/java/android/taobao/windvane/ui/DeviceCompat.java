/*
 * Device-compatibility hooks: isProblemDevice inspects Build.MODEL and Build.MANUFACTURER yet
 * returns false on every path, and initialize has no body.
 */
package android.taobao.windvane.ui;

import android.content.Context;
import android.os.Build;

/**
 * 设备问题兼容的类。
 */
public class DeviceCompat {

    public static boolean isProblemDevice() {
        if(
                Build.MODEL != null &&
                Build.MODEL.contains("GT-I95") &&
                Build.MANUFACTURER != null
        ) {
            Build.MANUFACTURER.equals("samsung");
        }
        return false;
    }

    public static void initialize(Context context) {
    }
}

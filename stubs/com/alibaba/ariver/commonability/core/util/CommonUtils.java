// Stand-in for the mini-program kernel's common abilities (com.alibaba.ariver.commonability), not
// served: URL helpers, the location permission check.
package com.alibaba.ariver.commonability.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class CommonUtils {

    /** The URL as a Uri, or null when it is empty or has no scheme. */
    public static Uri parseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return TextUtils.isEmpty(uri.getScheme()) ? null : uri;
    }

    /** Whether the app holds the location permission (a Wi-Fi scan needs it); false without an activity. */
    public static boolean isAppPermissionOPen(Activity activity) {
        return activity != null && (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
}

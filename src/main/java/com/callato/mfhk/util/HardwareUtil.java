package com.callato.mfhk.util;

import android.provider.Settings;

import com.alibaba.triver.basic.picker.library.utils.ScreenUtils;

/**
 * Screen size and density come from {@link ScreenUtils}; the device id is the Android id.
 */
public final class HardwareUtil extends ScreenUtils {

    /**
     * On Android 8 and later this id differs per app signing key and user.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(ContextUtil.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}

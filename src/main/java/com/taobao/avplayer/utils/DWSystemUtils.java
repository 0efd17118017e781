package com.taobao.avplayer.utils;

import android.app.Application;

/**
 * The application the player runs in, set by the first player built.
 */
public class DWSystemUtils {
    /**
     * Null until assigned, so readers must expect null before the first player.
     */
    public static Application sApplication;
}

package com.alibaba.triver.embed.video.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's external storage path: its external files directory, or null when external storage is
 * not mounted or the context is missing.
 */
public class VideoStorageUtils {

    public static String getExternalStoragePath(Context context) {
        if (context == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir may still return null while storage is mounted; that null is passed
        // on.
        return dir != null ? dir.getAbsolutePath() : null;
    }
}

package com.alibaba.triver.embed.video.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where recorded media files go: the app's external files directory when external storage is
 * mounted, else the app's internal files directory. Null when neither can be had.
 */
public class StorageUtils {

    public static String getStorageDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // An existing directory is used as is. A missing one is created, and if that fails the
        // result is null.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}

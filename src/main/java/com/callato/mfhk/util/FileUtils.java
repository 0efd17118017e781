package com.callato.mfhk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.callato.mfhk.util.camera.PicUtil;

public final class FileUtils {

    /**
     * The file path behind a picked Uri: a file Uri's own path, or the data column of a content Uri.
     */
    public static String getPath(Context context, Uri uri) {
        // Every other scheme, content included, goes to the data column query, which can answer
        // null.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return PicUtil.getDataColumn(context, uri, null, null);
    }
}

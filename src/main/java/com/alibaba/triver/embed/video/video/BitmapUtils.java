package com.alibaba.triver.embed.video.video;

import android.graphics.Bitmap;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a frame as a JPEG file into a directory; a null frame writes nothing.
 */
public class BitmapUtils {

    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return;
        }
        // The stream is closed even when compress throws. Errors are only logged, so callers see
        // just a missing file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // JPEG quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            RVLogger.w("BitmapUtils", "saveBitmap failed: " + e);
        }
    }
}

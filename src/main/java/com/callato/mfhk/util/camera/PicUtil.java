/*
 * Helpers for pictures and for the downloadable Weex bundles. The update path reads the bundle
 * version from the update server, downloads main.zip into the file CameraUtil creates, and unpacks
 * it into a dist folder beside that file. Only an unpack with no I/O error sets the
 * "sd_card_permission" flag and notifies the screen on the main thread. The picture helpers
 * resolve the file path behind a content Uri, save a bitmap to the public pictures folder, and
 * decode or rescale bitmaps. The network calls block, so they must run off the main thread.
 */
package com.callato.mfhk.util.camera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.callato.mfhk.WXPageActivity;
import com.callato.mfhk.extend.WXEventModule;
import com.callato.mfhk.util.ContextUtil;
import com.callato.mfhk.util.SharedUtil;
import com.callato.mfhk.util.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class PicUtil {

    /** Where the bundle updates are served; the setting "update_url" points it elsewhere. */
    private static final String UPDATE_URL = "https://update.example/szmf/";

    /**
     * Copies in 8 KB chunks and closes both streams, including the one passed in, even on failure;
     * an existing file is overwritten.
     */
    public static void writeBytesToFile(InputStream is, File file) throws IOException {
        try (InputStream in = is; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Unpacks the zip into outDir; on success the bundles are read from there from now on and
     * the screen is told on the main thread.
     */
    public static void decompressFile(String outDir, String zipPath, WXEventModule.WXEventInterface inter) {
        // Entry names are joined to outDir as they stand, so a nested name such as "js/a.js" lands
        // in a subfolder.
        File root = new File(outDir);
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are created for each file because a zip need not list
                    // directory entries before the files inside them.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int len;
                        // zis.read stops at the end of the current entry, not at the end of the
                        // archive.
                        while ((len = zis.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any read or write failure ends here: the flag isn't set and the screen isn't told,
            // though files already written stay in place.
            e.printStackTrace();
            return;
        }
        // Reached only after every entry has been written.
        SharedUtil.setFlag("sd_card_permission", true);
        if (inter != null) {
            // Posted to the main thread because the unpack runs on the worker that downloaded the
            // zip.
            ThreadUtil.post(2, inter::onUnZipSuccess);
        }
    }

    private static String updateUrl() {
        // A stored "update_url" wins over the built-in address. Either one must end with a slash,
        // since file names are appended directly, as in base + "version".
        return SharedUtil.getStringFlag("update_url", UPDATE_URL);
    }

    /**
     * The version of the bundles on the update server, "" when it can't be read. Runs on a worker.
     */
    public static String tryGetVersion() {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(updateUrl() + "version").build()).execute()) {
            // A non-2xx answer returns "" just like a network failure; trim drops a trailing
            // newline from the version text.
            return response.isSuccessful() ? response.body().string().trim() : "";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Downloads the newer bundles and unpacks them where the screen reads them. Runs on a worker.
     */
    public static void downloadWeeXFile(WXPageActivity activity) {
        // Nothing is fetched if the zip file can't be created.
        File file = CameraUtil.createZipFile();
        if (file == null) return;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(updateUrl() + "main.zip").build()).execute()) {
            // A failed HTTP status stops before writing, leaving the current bundles untouched.
            if (!response.isSuccessful()) return;
            writeBytesToFile(response.body().byteStream(), file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The activity doubles as the unpack listener. For example, a zip stored in /a/b is
        // unpacked into /a/b/dist.
        decompressFile(file.getParent() + "/dist", file.getAbsolutePath(), activity);
    }

    /**
     * Returns the DATA column of the first row, or null when the query finds no row, gives no
     * cursor, or throws (e.g. the column is missing).
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Saves the picture to the shared pictures folder and has the gallery scan it.
     */
    public static void saveBitmap(Bitmap bitmap) {
        // The mkdirs result is ignored; if the folder can't be made, the write below fails and is
        // only logged.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SZMF");
        dir.mkdirs();
        // The millisecond timestamp gives each save its own file name.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Context context = ContextUtil.getAppContext();
        // The scan request is sent only after the write succeeded.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Decodes the file scaled down by a power of two so that it is no larger than width x height.
     */
    public static Bitmap getBitmapProportion(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while either side, shrunk by the next step, would still reach the
        // target. For 4000x3000 into 1000x1000: 2000>=1000 gives 2, then 1000>=1000 gives 4, then
        // 500 and 375 are both below, so it stops at 4 and decodes 1000x750. A zero or negative
        // target skips the loop and decodes at full size.
        while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null if the file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        // Scales to exactly width x height with filtering, without keeping the aspect ratio; a
        // null bitmap gives null.
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

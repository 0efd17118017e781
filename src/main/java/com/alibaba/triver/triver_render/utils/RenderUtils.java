/*
 * Captures views and activity windows as bitmaps and saves them either to the app cache directory
 * or to the system photo album. saveBitmap is the entry point: it optionally shrinks the bitmap
 * with scaleBitmap, then hands it to saveBitmapToCache, which returns a file path, or to
 * saveToAlbum, which returns the MediaStore result. The class also answers two yes-or-no
 * questions: whether the app is debuggable and whether a page is a root page.
 */
package com.alibaba.triver.triver_render.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RenderUtils {
    private static final String TAG = "RenderUtils";

    /**
     * Reads the decor view's drawing cache after turning caching on; unlike buildViewBitmap it
     * does not destroy or rebuild the cache first.
     */
    public static Bitmap captureActivity(Activity activity) {
        View dView = activity.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        View rootView = activity.getWindow().getDecorView();
        return rootView.getDrawingCache();
    }

    public static Bitmap captureView(View view) {
        return buildViewBitmap(view);
    }

    /**
     * quality and type reach only the cache path; the album path ignores both. A null bitmap
     * raises an unchecked RuntimeException, while a write failure on the cache path comes back as
     * a null path.
     */
    public static String saveBitmap(Bitmap bitmap, Context context, boolean copyToAlbum,
                                    int quality, long compressMaxWidth, long compressMaxHeight,
                                    String type, boolean enableCompress) throws IOException {
        String filePath;
        if (bitmap == null) {
            throw new RuntimeException("bitmap is null");
        }
        // 如果外部参数设置了compress为true，则根据容器给的固定的宽高压缩图片
        if (enableCompress) {
            bitmap = scaleBitmap(bitmap, compressMaxWidth, compressMaxHeight);
        }

        if (!copyToAlbum) {
            // 存到缓存目录的路径会直接返回给小程序
            filePath = saveBitmapToCache(context, bitmap, type, quality);
            RVLogger.d(TAG, "saveBitmapToCache to " + filePath);
            return filePath;
        } else {
            // 存到相册以后，会自动把路径返回结果给小程序
            return saveToAlbum(bitmap, context);
        }
    }

    /**
     * Destroying before building forces a fresh render of the view; without it getDrawingCache
     * could hand back the bitmap from an earlier call.
     */
    public static Bitmap buildViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.destroyDrawingCache();    //获取之前先销毁上一次的防止数据缓存
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Treats scaleMaxWidth as the bound for the longer side and scaleMaxHeight for the shorter,
     * whatever the orientation, and keeps the aspect ratio by using one factor for both axes. For
     * example 1000x2000 with bounds 1080 and 720: long side 2000, short 1000, factors 0.54 and
     * 0.72, the smaller 0.54 wins, giving 540x1080. A bitmap inside both bounds comes back as the
     * same object.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, long scaleMaxWidth, long scaleMaxHeight) {
        Bitmap scaleBitmap = bitmap;

        if (scaleBitmap == null) {
            return null;
        }

        int width = scaleBitmap.getWidth();
        int height = scaleBitmap.getHeight();

        int longSide;
        int shortSide;

        if (width > height) {
            longSide = width;
            shortSide = height;
        } else {
            longSide = height;
            shortSide = width;
        }

        if (longSide <= scaleMaxWidth && shortSide <= scaleMaxHeight) {
            return scaleBitmap;
        }

        float scale;
        float scale1 = scaleMaxWidth / (float)longSide;
        float scale2 = scaleMaxHeight / (float)shortSide;
        // find the most small scale value
        if (scale1 < scale2) {
            scale = scale1;
        } else {
            scale = scale2;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        scaleBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0, width, height, matrix, true);

        return scaleBitmap;
    }

    /**
     * Inserts through MediaStore with a timestamped title and an empty description; the returned
     * string is the content URI, or null if the insert failed.
     */
    private static String saveToAlbum(Bitmap bitmap, Context context) {
        String url = MediaStore.Images.Media
                .insertImage(context.getContentResolver(), bitmap, createImageFileName(), "");
        RVLogger.d(TAG, "writeToDefaultPathAndShowInAlbum: " + url);
        return url;
    }

    /**
     * create image file name by timestamp
     */
    private static String createImageFileName() {
        // Locale.US keeps the digits ASCII whatever the device locale; two saves within the same
        // second get the same name.
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US)
                .format(new Date());
        return "TRIVER" + "_" + timeStamp + ".jpg";
    }

    private static void scanMediaFile(Uri uri, Context context) {
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(uri);
        context.sendBroadcast(scannerIntent);
    }

    private static void writeBitmapToUri(Context context, Bitmap bitmap, Uri uri)
            throws IOException {
        ParcelFileDescriptor pfd = null;
        FileOutputStream fileOutputStream = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "w");
            fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }

            if (pfd != null) {
                pfd.close();
            }
        }
    }

    private static String saveBitmapToCache(Context context, Bitmap bm, String type, int quality) throws IOException {
        // The file name carries millisecond time but no extension, so the format chosen below does
        // not show in the name.
        long timeStamp = System.currentTimeMillis();
        File file = new File(
                context.getCacheDir().getAbsolutePath() + File.separator + "triver_image" + "_"
                        + timeStamp);

        Bitmap.CompressFormat format;
        // Any type other than exactly png, null included, is saved as JPEG.
        if ("png".equals(type)) {
            format = Bitmap.CompressFormat.PNG;
        } else {
            format = Bitmap.CompressFormat.JPEG;
        }

        OutputStream ops = null;
        try {
            ops = new FileOutputStream(file);
            bm.compress(format, quality, ops);
        } catch (Exception e) {
            // Returning inside catch still runs the finally block, so the stream is closed before
            // null goes back.
            return null;
        } finally {
            if (ops != null) {
                ops.close();
            }
        }
        return file.getAbsolutePath();
    }

    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = ctx.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any exception leaves the
            // answer false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return debuggable;
    }

    /**
     * judge if can pop to self page
     */
    public static boolean isRootPage(Page page) {
        // && binds tighter than ||, so the page is root when it cannot go back and is either the
        // start page or both the first tab and the home page.
        return !TRiverUtils.canGoBack(page) && (TRiverUtils.isStartPage(page)
                || TRiverUtils.isFirstTab(page) && TRiverUtils.isHomePage(page));
    }

    private static boolean isTestEnvironment(Context context) {
        return false;
    }
}

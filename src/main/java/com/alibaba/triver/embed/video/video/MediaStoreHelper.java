/*
 * Registers a video file with the device media library. insertVideoRecord copies the file into a
 * folder named after the package under the public Pictures directory. It then builds column values
 * from the copy, or from the source if the copy failed, inserts them into the external video table
 * and broadcasts a scan request. One resolved time names the copy and fills every date column. The
 * MIME type and the copy's extension both come from the source name's ending.
 */
package com.alibaba.triver.embed.video.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MediaStoreHelper {
    public static final String TAG = "a";

    /**
     * 将当前内容插入到手机相册中
     * @param dateTaken
     * @param fileName
     */
    public static void insertVideo(Context context, String fileName, long dateTaken,long duration) {
        // Width and height are passed as 0, so insertVideoRecord leaves both columns out of the
        // record.
        insertVideoRecord(context, fileName, dateTaken,0,0,duration);
    }

    /**
     * Asks the media scanner to index one file by its file Uri; a missing file is only logged.
     */
    public static void scanFile(Context context, String fileName) {
        if (!fileExists(fileName)) return;
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(fileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The date columns take seconds while dateTaken is in milliseconds, so 90,500 ms is stored as
     * 90; title and display name are both the bare file name.
     */
    private static ContentValues buildValues(String fileName, long dateTaken) {
        ContentValues values = new ContentValues();
        File file = new File(fileName);

        dateTaken = resolveTime(dateTaken);

        values.put(Images.Media.TITLE, file.getName());
        values.put(Images.Media.DISPLAY_NAME, file.getName());
        values.put(Images.Media.DATE_MODIFIED, dateTaken / 1000);
        values.put(Images.Media.DATE_ADDED, dateTaken / 1000);
        // From Android 10 the media store refuses a record's file path (_data).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(Images.Media.DATA, file.getAbsolutePath());
        }
        values.put(Images.Media.SIZE, file.length());

        return values;
    }

    public static void insertVideoRecord(Context context, String fileName, long dateTaken, int width, int height,long duration) {
        if (!fileExists(fileName)) return;
                // Resolved once here so the gallery copy's name and every date column below use
                // the same value.
                dateTaken = resolveTime(dateTaken);
        // copyToGallery returns "" when the folder cannot be created or the copy fails. In that case the
        // original path is registered instead.
        String galleryPath = copyToGallery(context, fileName, dateTaken); //copy file  to gallery

        if (!TextUtils.isEmpty(galleryPath)) {
            fileName = galleryPath;
        }

        // When the copy succeeded, fileName now points at the copy, so title, size and path
        // describe the copy rather than the source.
        ContentValues values = buildValues(fileName, dateTaken);
        // Unlike DATE_ADDED and DATE_MODIFIED, DATE_TAKEN keeps milliseconds.
        values.put(Video.Media.DATE_TAKEN, dateTaken);

        // Values of zero or less leave the column unset rather than storing them; width and height
        // below follow the same rule.
        if (duration > 0)
            values.put(Video.Media.DURATION, duration);

        if (width > 0) values.put(Video.Media.WIDTH, width);
        if (height > 0) values.put(Video.Media.HEIGHT, height);

        values.put(Images.Media.MIME_TYPE,         // 视频文件的mime type
                videoMimeType(fileName));

        ContentResolver resolver = context.getContentResolver();
        resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, values);    // 将文件名插入系统的媒体库

        Uri uri = Uri.parse(fileName);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,     // 保存文件成功广播消息。
                uri));
    }

    /**
     * mkdir creates only the last folder level, so if the public Pictures directory is absent the
     * copy is skipped and the caller registers the source path.
     */
    private static String copyToGallery(Context context, String fileName, long dateTaken) {
        File pictureFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getPackageName()); // 以当前包名作为目录名

        if (!pictureFolder.exists()) {
            if (!pictureFolder.mkdir()) {
                return "";
            }
        }

        // The copy is named by time plus extension: dateTaken 1234 and a source ending in .3GP
        // give 1234.3gp, and two records with the same time write to the same file.
        File file = new File(pictureFolder, dateTaken + videoExtension(fileName) );

        try {
            copyFile(fileName,file.getPath()); //copy temp file to gallery
        } catch (IOException e) {
            RVLogger.w(Log.getStackTraceString(e));
            return "";
        }

        return file.getAbsolutePath();
    }

    /**
     * Copies in 1 KB chunks. A missing source creates no target and raises no exception; an error
     * while reading or writing is logged and not rethrown, so copyToGallery returns the target
     * path.
     */
    private static void copyFile(String oldPath, String newPath) throws IOException {
        int length;
        File file = new File(oldPath);
        if (file.exists()) {
            InputStream inStream = new FileInputStream(oldPath);
            FileOutputStream fs = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            try {
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
            } catch (Exception ex)
            {
                RVLogger.w(Log.getStackTraceString(ex));
            }
            finally{
                inStream.close();
                fs.close();
            }
        }
    }

    private static boolean isCameraPath(String fileName) {
        return fileName.toLowerCase().contains("dcim") || fileName.toLowerCase().contains("camera");
    }

    private static String imageMimeType(String fileName) {
        fileName = fileName.toLowerCase();
        if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            return "image/jpeg";
        } else if (fileName.endsWith("gif")) {
            return "image/gif";
        } else if (fileName.endsWith("png")) {
            return "image/png";
        } else {
            return "image/jpeg";
        }
    }

    /**
     * Matches on the lowercased ending: clip.3GP gives video/3gp, and any ending other than mp4,
     * mpeg4 or 3gp falls back to video/mp4.
     */
    private static String videoMimeType(String fileName) {
        fileName = fileName.toLowerCase();
        if (fileName.endsWith("mp4")||fileName.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (fileName.endsWith("3gp")) {
            return "video/3gp";
        }
        return "video/mp4";
    }
    /**
     * Uses the same endings as videoMimeType, so a copy's extension agrees with the MIME type
     * stored for it.
     */
    private static String videoExtension(String fileName) {
        fileName = fileName.toLowerCase();
        if (fileName.endsWith("mp4") ||fileName.endsWith("mpeg4") ) {
            return ".mp4";
        } else if (fileName.endsWith("3gp")) {
            return ".3gp";
        }
        return ".mp4";
    }

    /**
     * Replaces a zero or negative time with the current clock in milliseconds; positive values
     * pass through unchanged.
     */
    private static long resolveTime(long dateTaken) {
        if (dateTaken <= 0) {
            dateTaken = System.currentTimeMillis();
        }
        return dateTaken;
    }

    private static boolean fileExists(String fileName) {
        boolean result = new File(fileName).exists();
        if (!result) {
            RVLogger.e(TAG, "文件不存在 "+"path = "+fileName);
        }
        return result;
    }
}

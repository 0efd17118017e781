/*
 * Static helpers for the video and web view code: they read duration and rotation metadata from
 * local video files, turn strings into numbers without throwing, convert dp to pixels, read screen
 * size, check for Wi-Fi, and set orientation on the activity behind a context. Each method stands
 * alone, and no state is shared. Failures mostly end in fallback values (0, -1, false, or no
 * action), so callers must check for those values rather than catch exceptions.
 */
package com.alibaba.triver.embed.video.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.File;
import java.io.IOException;

public class VideoUtils {

    /**
     * Returns 0 when the file is missing or the retriever throws, and -1 when the duration
     * metadata is absent or not a whole number, through toLongSafe. A valid result is the
     * container's duration in milliseconds.
     */
    public static long getVideoDuration(String path) {

        long duration = 0;

        try {
            File file = new File(path);
            if (!file.exists()) {
                return duration;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            //获得时长
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();

            duration = toLongSafe(d);

        } catch (Exception e) {

        }

        return duration;
    }

    /**
     * 获取视频方向
     * @param path 需要获取信息的视频
     * @throws IOException
     */
    public static String getVideoRotation(String path) throws IOException{
        // Unlike getVideoDuration, this does not check that the file exists, so setDataSource
        // failures reach the caller; the result can be null when the file has no rotation tag.
        MediaMetadataRetriever retriever=new MediaMetadataRetriever();
        retriever.setDataSource(path);
        String rotate=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        RVLogger.d("getVideoInf", "rotation:" + rotate);
        retriever.release();
        return rotate;
    }

    /**
     * Any exception, such as a null path in the File constructor, yields false instead of
     * propagating.
     */
    public static boolean fileExists(String path) {
        boolean ret = false;
        try {
            File file = new File(path);
            ret = file.exists();
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * A null or unparsable string gives 0, so callers cannot tell a failure from a real "0".
     */
    public static float toFloatSafe(String s) {
        float ret = 0;
        try {
            ret = Float.valueOf(s);
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * -1 is the failure value; "12.5", "" and null all throw NumberFormatException, which is
     * logged, and give -1.
     */
    public static long toLongSafe(String s) {
        long ret = -1;
        try {
            ret = Long.valueOf(s);
        } catch (NumberFormatException e) {
            RVLogger.w(Log.getStackTraceString(e));
        }

        return ret;
    }

    public static int dpToPx(Context context, int dpValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5F);
    }

    public static int getScreenWidth(Context context) {
        // Fills the metrics from the default display, so the width is in physical pixels for the
        // current rotation.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * True when the active network is connected Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as having no active network, which returns
        // false.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Sets the orientation of the activity the context belongs to; nothing happens without one.
     */
    public static void setRequestedOrientation(Context context, int orientation) {
        // Unwraps nested wrappers until an Activity is found; a context that is neither a wrapper
        // nor an Activity ends the loop, and the call does nothing.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

}

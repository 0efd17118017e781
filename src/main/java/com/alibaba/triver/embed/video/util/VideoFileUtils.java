package com.alibaba.triver.embed.video.util;

import android.content.Context;

import java.io.File;

/**
 * Where the video editor's output goes: the app's cache directory, and a file name made of a
 * prefix and the current time, as the recorder names its files ("video_<millis>.mp4").
 */
public class VideoFileUtils {

    public static final String DEFAULT_NAME = "video";

    /**
     * The cache directory's path, ending with a separator so that a file name can follow it.
     */
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator;
    }

    public static String createFileName(String name) {
        // Two calls within the same millisecond give the same name.
        return name + "_" + System.currentTimeMillis() + ".mp4";
    }
}

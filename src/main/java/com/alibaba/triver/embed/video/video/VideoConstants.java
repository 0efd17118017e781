/*
 * Shared string constants for the video code: intent actions, bundle keys, source names with their
 * display labels, a directory fragment, a flag value and sequence-id keys; the class holds no
 * state or behaviour.
 */
package com.alibaba.triver.embed.video.video;

public class VideoConstants {
    public static final String GET_VIDEO_INFO_ACTION = "get_vedio_info_action";
    public static final String GET_VIDEO_INFO_FROM_ALBUM_ACTION = "get_vedio_info_from_album_action";
    public static final String VIDEO_MODEL = "vedio_model";
    public static final String CAMERA = "camera";
    public static final String CAMERA_LABEL = "相机";
    public static final String ALBUM = "album";
    public static final String ALBUM_LABEL = "相册";
    public static final String SELECT_VIDEO_INFO = "select_video_info";
    public static final String VIDEO_INFO = "video_info";
    public static final String PATH = "path";
    /**
     * Has a slash at both ends, so it can sit between a root path and a file name without adding
     * separators.
     */
    public static final String TAOBAO_DIR = "/Taobao/";

    public static final String FLAG_ENABLED = "1";

    public static final String VIDEO_SELECT_SEQ_ID = "VIDEO_SELECT_SEQ_ID";
    public static final String VIDEO_SEQ_ID = "VIDEO_SEQ_ID";

    /**
     * A class name kept as a plain string, so it is matched as text rather than as a loaded class.
     */
    public static final String VIDEO_ACTIVITY_CLASS = "com.taobao.miniapp.video.videoactivity";
    public static final String MAX_DURATION = "maxDuration";
    public static final String DURATION = "duration";

}

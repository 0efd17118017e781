package com.alibaba.triver.embed.video;

public final class R {
    public static final class id {
        public static int trv_bt_cut_video;
        public static int trv_fram;
        public static int trv_rangeBar;
        public static int trv_recyclerview;
        public static int trv_tv_duration;
        public static int trv_uVideoView;

        static {
            trv_bt_cut_video = com.alibaba.alibctriver.R.id.trv_bt_cut_video;
            trv_fram = com.alibaba.alibctriver.R.id.trv_fram;
            trv_rangeBar = com.alibaba.alibctriver.R.id.trv_rangeBar;
            trv_recyclerview = com.alibaba.alibctriver.R.id.trv_recyclerview;
            trv_tv_duration = com.alibaba.alibctriver.R.id.trv_tv_duration;
            trv_uVideoView = com.alibaba.alibctriver.R.id.trv_uVideoView;
        }
    }

    public static final class layout {
        public static int triver_activity_edit_video;

        static {
            triver_activity_edit_video = com.alibaba.alibctriver.R.layout.triver_activity_edit_video;
        }
    }

    public static final class string {
        public static int triver_video_album;
        public static int triver_video_camera;
        public static int triver_video_cancel;
        public static int triver_video_cut_failed;
        public static int triver_video_get_video_path_failed;
        public static int triver_video_no_permission;
        public static int triver_video_no_permission_video_bridge;
        public static int triver_video_no_support_source;
        public static int triver_video_not_exist;
        public static int triver_video_permissions_denied_msg;
        public static int triver_video_select_video_source;
        public static int triver_video_unknow_source;

        static {
            triver_video_album = com.alibaba.alibctriver.R.string.triver_video_album;
            triver_video_camera = com.alibaba.alibctriver.R.string.triver_video_camera;
            triver_video_cancel = com.alibaba.alibctriver.R.string.triver_video_cancel;
            triver_video_cut_failed = com.alibaba.alibctriver.R.string.triver_video_cut_failed;
            triver_video_get_video_path_failed = com.alibaba.alibctriver.R.string.triver_video_get_video_path_failed;
            triver_video_no_permission = com.alibaba.alibctriver.R.string.triver_video_no_permission;
            triver_video_no_permission_video_bridge = com.alibaba.alibctriver.R.string.triver_video_no_permission_video_bridge;
            triver_video_no_support_source = com.alibaba.alibctriver.R.string.triver_video_no_support_source;
            triver_video_not_exist = com.alibaba.alibctriver.R.string.triver_video_not_exist;
            triver_video_permissions_denied_msg = com.alibaba.alibctriver.R.string.triver_video_permissions_denied_msg;
            triver_video_select_video_source = com.alibaba.alibctriver.R.string.triver_video_select_video_source;
            triver_video_unknow_source = com.alibaba.alibctriver.R.string.triver_video_unknow_source;
        }
    }
}

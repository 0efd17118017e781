package com.alibaba.triver.tblive;

public final class R {

    public static final class attr {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static int trv_floating_window_status_background = com.alibaba.alibctriver.live.R.drawable.trv_floating_window_status_background;
        public static int trv_floating_window_status_point = com.alibaba.alibctriver.live.R.drawable.trv_floating_window_status_point;
    }

    public static final class id {
        public static int trv_close = com.alibaba.alibctriver.live.R.id.trv_close;
        public static int trv_root = com.alibaba.alibctriver.live.R.id.trv_root;
        public static int trv_videoViewLayout = com.alibaba.alibctriver.live.R.id.trv_videoViewLayout;
    }

    public static final class layout {
        public static int trv_taolive_floating_layout = com.alibaba.alibctriver.live.R.layout.trv_taolive_floating_layout;
    }

    public static final class string {
    }

    public static final class style {
    }

    public static final class styleable {
    }

}

package com.alibaba.triver.triver_render;

public final class R {
    public static final class id {
        public static int triver_webview_id = com.alibaba.alibctriver.R.id.triver_webview_id;
    }

    public static final class raw {
        public static int component = com.alibaba.alibctriver.R.raw.component;
    }
}

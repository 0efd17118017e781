package com.taobao.interactive.sdk;

public final class R {
    public static final class drawable {
        public static int dw_bubble_item = com.alibaba.alibctriver.live.R.drawable.dw_bubble_item;
    }
}

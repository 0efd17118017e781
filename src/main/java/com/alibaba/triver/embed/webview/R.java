package com.alibaba.triver.embed.webview;

public final class R {
    public static final class string {
    }
}

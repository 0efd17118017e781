package com.taobao.android.jsbridge;

public final class R {

    public static final class string {
    }
}

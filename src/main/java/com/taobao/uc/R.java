package com.taobao.uc;

public final class R {
    public static final class string {
    }
}

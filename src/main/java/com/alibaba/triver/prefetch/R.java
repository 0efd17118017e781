package com.alibaba.triver.prefetch;

public final class R {

    public static final class string {
    }

}

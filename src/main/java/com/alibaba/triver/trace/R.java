package com.alibaba.triver.trace;

public final class R {

    public static final class string {
    }

}

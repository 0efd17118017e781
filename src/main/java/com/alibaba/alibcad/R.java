package com.alibaba.alibcad;

public final class R {

    private R() {
    }
}

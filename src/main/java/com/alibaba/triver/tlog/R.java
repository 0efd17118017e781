package com.alibaba.triver.tlog;

public final class R {

    private R() {
    }

}

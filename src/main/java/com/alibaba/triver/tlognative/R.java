package com.alibaba.triver.tlognative;

public final class R {

    private R() {
    }

}

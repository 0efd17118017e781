package com.alibaba.alibcprotocol;

/**
 * 框架预制资源id
 */
public final class R {

    private R() {

    }
}

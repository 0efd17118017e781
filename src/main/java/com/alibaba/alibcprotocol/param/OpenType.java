package com.alibaba.alibcprotocol.param;

/**
 * 实现自动打开端和降级的H5，即如果手机上安装了手淘就唤端，未安装就走H5页面降级方案的枚举
 */

public enum OpenType {
    /**
     * 自动模式。
     * 即：优先唤端打开页面，端未安装的情况下降级到H5
     */
    Auto,

    /**
     * 端智能模式。
     */
    Native
}

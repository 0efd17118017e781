package com.alibaba.baichuan.log.so;

public final class R {

}

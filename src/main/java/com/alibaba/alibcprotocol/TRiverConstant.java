package com.alibaba.alibcprotocol;

/**
 * 协议常量定义，定义协议二进制位
 */
public class TRiverConstant {

    /**
     * 链路参数
     */
    public static int BC_LINK_CODE = Integer.parseInt("00000000", 2);

}

package com.alibaba.baichuan.trade.common.model;

/**
 * Server environment the config and gateway calls go to.
 */
public enum Environment {
    ONLINE, PRE, TEST
}

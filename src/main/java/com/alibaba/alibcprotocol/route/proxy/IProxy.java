package com.alibaba.alibcprotocol.route.proxy;

/**
 * 不带方法的接口
 */
public interface IProxy {

}

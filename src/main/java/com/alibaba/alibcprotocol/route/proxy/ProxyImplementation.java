/*
 * Runtime-retained type annotation whose className is the fully qualified class AlibcProxy loads
 * and instantiates for an interface.
 */
package com.alibaba.alibcprotocol.route.proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标识代理的实现类
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProxyImplementation {
    String className();
}

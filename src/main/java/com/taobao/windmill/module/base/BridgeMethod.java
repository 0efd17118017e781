/*
 * Runtime-visible method annotation with an alias, which defaults to the "__" marker, and a sync
 * flag that defaults to false.
 */
package com.taobao.windmill.module.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface BridgeMethod {

    String DEFAULT_VALUE = "__";

    String alias() default DEFAULT_VALUE;

    boolean sync() default false;
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: binds one key of the call's params to this parameter.
package com.alibaba.ariver.engine.api.bridge.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BindingParam {
    /** The key; {@link #name()} is its other spelling. */
    String value() default "";

    String name() default "";

    String stringDefault() default "";

    boolean booleanDefault() default false;

    int intDefault() default 0;

    long longDefault() default 0L;

    double doubleDefault() default 0d;

    /** When true and the key is absent, the call is refused with INVALID_PARAM. */
    boolean required() default false;
}

// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: marks a bridge extension method as a JS API.
package com.alibaba.ariver.kernel.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActionFilter {
    /** The API name; empty means the method name. */
    String value() default "";
}

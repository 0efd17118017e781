// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: binds the whole params object (fastjson or org.json) to this parameter.
package com.alibaba.ariver.engine.api.bridge.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BindingRequest {
}

// Stand-in for the Weex engine (org.apache.weex): marks the setter the engine calls for an attr or style of that name.
package org.apache.weex.ui.component;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WXComponentProp {
    String name();
}

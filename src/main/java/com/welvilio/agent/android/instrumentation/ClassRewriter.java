/*
 * Runtime-retained type annotation, readable by reflection, holding a version string that defaults
 * to "Null" and three flags that default to true.
 */
package com.welvilio.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ClassRewriter {
    String version() default "Null";
    boolean webview() default true;
    boolean crash() default true;
    boolean interact() default true;
}

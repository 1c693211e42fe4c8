/*
 * Declares a documented method annotation kept at run time carrying a required string array; the
 * language also accepts an empty array.
 */
package net.fenrezo.commons.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Headers {

    String[] value();
}

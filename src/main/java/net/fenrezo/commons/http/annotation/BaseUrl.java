/*
 * Declares a documented method annotation kept at run time, carrying one required string value
 * that reflection can read.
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
public @interface BaseUrl {

    String value();
}

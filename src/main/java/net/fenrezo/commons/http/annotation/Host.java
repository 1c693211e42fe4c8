/*
 * Declares an empty marker annotation for method parameters, kept at run time; it carries no
 * values, only its presence.
 */
package net.fenrezo.commons.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Host {
}

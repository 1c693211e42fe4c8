/*
 * Declares a documented method annotation kept at run time whose int value picks between the two
 * named constants, 0 and 1.
 */
package net.fenrezo.commons.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据类型区分 文件系统和开放系统
 *
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BizType {

    int OPEN_API = 0;

    int FILE_SYSTEM = 1;

    /**
     * Defaults to OPEN_API, so a use site without a value reads as 0.
     */
    int value() default OPEN_API;
}

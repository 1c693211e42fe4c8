package net.fenrezo.core.xUtils.http.app;

import java.lang.reflect.Type;

/**
 * Turns a response text into an entity of the requested type.
 */
public interface ResponseParser {

    Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable;
}

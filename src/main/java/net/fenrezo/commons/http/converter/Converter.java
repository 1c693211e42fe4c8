/*
 * Generic single-method interface that turns a value of one type into a value of another.
 */
package net.fenrezo.commons.http.converter;

public interface Converter<F, T> {

    T convert(F value);
}

/*
 * Callback that maps a value to another value of the same type.
 */
package app.callback;

import kotlin.Function;

public interface Converter<T> extends Function<T> {
    T convert(T value);
}

package app.callback;

import app.function.FunctionMarker;

/**
 * convert returns the same type it takes, so calls can be chained.
 */
public interface Converter<T> extends FunctionMarker {
    T convert(T value);
}

/*
 * Callback that merges two values of one type into one value.
 */
package app.callback;

import kotlin.Function;

public interface Combiner<T> extends Function<T> {
    T combine(T a, T b);
}

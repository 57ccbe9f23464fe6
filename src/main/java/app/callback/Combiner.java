package app.callback;

import app.function.FunctionMarker;

/**
 * Inputs and result share one type, so results can be combined again.
 */
public interface Combiner<T> extends FunctionMarker {
    T combine(T a, T b);
}

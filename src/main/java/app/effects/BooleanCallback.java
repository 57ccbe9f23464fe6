package app.effects;

/** Receives a yes/no result (e.g. whether a list has stopped scrolling). */
public interface BooleanCallback {
    void onResult(boolean result);
}

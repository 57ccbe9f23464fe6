package app.effects;

/** Receives a text result (e.g. the local path of a loaded photo). */
public interface StringCallback {
    void onResult(String result);
}

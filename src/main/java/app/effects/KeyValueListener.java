package app.effects;

/** Receives a key and its value. */
public interface KeyValueListener {
    void onKeyValue(String key, String value);
}

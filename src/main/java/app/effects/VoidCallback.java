package app.effects;

/** Told that a piece of work (e.g. a favourites change) is done. */
public interface VoidCallback {
    void onDone2();
}

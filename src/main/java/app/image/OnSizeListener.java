package app.image;

/** Receives an image's size once it is known. */
public interface OnSizeListener {
    void onSizeReady(int width, int height);
}

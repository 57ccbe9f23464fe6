package app.lua;

import android.graphics.Bitmap;

/**
 * Task Callback
 */
public interface TaskCallback {
    /**
     * The method called when run already started
     */
    void onStart2();

    /**
     * The method called when a result is generated
     *
     * @param result The result
     */
    void onResult(Bitmap result);

    /**
     * Use to dispatch progress to listener.
     *
     * @param progress The progress
     */
    void onProgress(float progress);

    /**
     * The method called on cancel
     */
    void onCancel();

    /**
     * The method called on error
     */
    void onError(String error);

    /**
     * The method to notify total number of bytes to download and alredy downloaded
     */
    void onBytes(long recvd, long total);

    /**
     * method called by running thread to dispatch status
     */
    void onStatus(int status);
}

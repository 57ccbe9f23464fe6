/*
 * Receives upload progress; HttpUtils calls onProgress with a percentage.
 */
package app.net;

public interface ProgressCallback {
    void onProgress(float progress, boolean updateUi);
    void onStart();
    void onChunk(int value);
}

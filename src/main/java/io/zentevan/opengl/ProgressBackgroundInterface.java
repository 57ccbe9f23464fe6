package io.zentevan.opengl;

/**
 * Receives the stages of a background render or upload: created, started, progress, uploaded,
 * done, cancelled or failed.
 */
public interface ProgressBackgroundInterface {
    void onCreateProcess(boolean create);

    void onStartProcess();

    void onProgress(boolean indeterminate, int progress);

    void onUploaded(String url, int id);

    void onDone(String output, String localFile);

    void onCancel();

    void onError(int reason, String message);
}

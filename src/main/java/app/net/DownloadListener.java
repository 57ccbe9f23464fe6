package app.net;

/**
 * Download progress: the total size once known, then the bytes received so far.
 */
public interface DownloadListener {
    void onProgress(long bytes);

    void onTotalSize(long size);
}

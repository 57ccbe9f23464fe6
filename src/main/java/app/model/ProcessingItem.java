package app.model;

/**
 * An item being processed on the server (a user's shared style), as the progress dialog shows it:
 * its thumbnail, whether it failed, and its progress in percent.
 */
public interface ProcessingItem {
    String getThumbnailUrl();

    boolean isFailed();

    int getProgress();
}

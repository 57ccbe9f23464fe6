package app.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * What the user sees of a picked backup file: its display name (from the document provider, or
 * the URI's last path segment).
 */
public class BackupFileInfo {
    private final String displayName;

    private BackupFileInfo(String displayName) {
        this.displayName = displayName;
    }

    /** Null when the URI names no file. */
    public static BackupFileInfo fromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst()) name = c.getString(0);
            } catch (RuntimeException ignored) {
                // the provider may not answer queries: fall back to the path
            }
        }
        if (name == null) name = uri.getLastPathSegment();
        return name != null ? new BackupFileInfo(name) : null;
    }

    public String getDisplayName() {
        return displayName;
    }
}

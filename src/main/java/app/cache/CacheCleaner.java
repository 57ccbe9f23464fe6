/*
 * Maps a URL and its ordered parameters to a file in an "xml" subfolder of the app's cache folder,
 * and writes and clears those files through one shared instance. writeToFile needs the folder to
 * exist, since FileOutputStream does not create missing folders, so hasCacheDir and createCacheDir
 * come before writing.
 */
package app.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util.AppUtils;
import app.util.Hashing;

/**
 * The file cache of downloaded texts (XmlLoader): one file per URL and parameters, in the
 * app's cache folder.
 */
public class CacheCleaner {
    private static CacheCleaner instance;
    private final File cacheDir;

    private CacheCleaner(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "xml");
    }

    public static synchronized CacheCleaner getInstance(Context context) {
        // The instance is rebuilt when its folder's parent is no longer this context's cache
        // folder, so the shared object follows the application's current cache location.
        if (instance == null || !instance.cacheDir.getParentFile().equals(context.getApplicationContext().getCacheDir())) {
            instance = new CacheCleaner(context);
        }
        return instance;
    }

    /** The cache file for the URL and parameters (it may not exist yet). */
    public File getCacheFile(String url, LinkedHashMap<String, String> params) {
        StringBuilder key = new StringBuilder(url);
        if (params != null) {
            // Entries are appended in the map's insertion order. For example, url "u" with {a=1,
            // b=2} gives "u&a=1&b=2", so the same parameters in another order name another file.
            for (Map.Entry<String, String> e : params.entrySet()) key.append('&').append(e.getKey()).append('=').append(e.getValue());
        }
        return new File(cacheDir, Hashing.sha256Hex(key.toString()));
    }

    public boolean hasCacheDir() {
        return cacheDir.isDirectory();
    }

    public void createCacheDir() {
        if (!cacheDir.mkdirs()) AppUtils.logWarning("CacheCleaner", "could not create " + cacheDir);
    }

    public void writeToFile(File f, String content) {
        // Opening the stream replaces any earlier content of f. An IOException is only logged, so
        // callers get no signal that the write failed.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            w.write(content);
        } catch (IOException e) {
            AppUtils.logException(e);
        }
    }

    /** Deletes every cached text. */
    public void clear(Context context) {
        AppUtils.clearAppDirectory(context, cacheDir);
    }
}

/*
 * Keeps a list of mask entries, one per photo path, in memory and mirrors it as a JSON array under
 * "entries" in the "masks" preferences. The constructor reads that array back, and addMask and
 * clear change the list and write it again through save. Mask, area and temporary stroke files are
 * named inside the "masks" folder of the app's files. One instance, built on the application
 * context, is shared, and the methods that touch the list are synchronized on it.
 */
package app.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The masks painted on photos (FingerPaintActivity): each entry links a photo to the index of its
 * mask file, its cut-out area file and the painted bounds. The files live in the "masks" folder of
 * the app's files, the entries in the "masks" preferences.
 */
public class MaskManager {

    /**
     * One saved mask. Its index picks mask<index>.png and area<index>.png, its paths are kept as
     * given, and bounds is null when no rectangle was stored.
     */
    public static class MaskEntry {
        public final int index;
        public final String imagePath;
        public final String maskPath;
        public final String areaPath;
        public final RectF bounds;

        MaskEntry(int index, String imagePath, String maskPath, String areaPath, RectF bounds) {
            this.index = index;
            this.imagePath = imagePath;
            this.maskPath = maskPath;
            this.areaPath = areaPath;
            this.bounds = bounds;
        }

        @Override
        public String toString() {
            return index + " " + imagePath + " " + maskPath + " " + areaPath + " " + bounds;
        }
    }

    private static final String KEY_ENTRIES = "entries";
    private static MaskManager instance;

    private final File folder;
    private final SharedPreferences prefs;
    private final List<MaskEntry> entries = new ArrayList<>();

    private MaskManager(Context context) {
        folder = new File(context.getFilesDir(), "masks");
        folder.mkdirs();
        prefs = context.getSharedPreferences("masks", Context.MODE_PRIVATE);
        try {
            // A missing preference reads as an empty array, so the first start yields no entries.
            JSONArray saved = new JSONArray(prefs.getString(KEY_ENTRIES, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject o = saved.getJSONObject(i);
                JSONArray b = o.optJSONArray("bounds");
                // Bounds are stored as [left, top, right, bottom]. An entry without that array
                // gets null bounds.
                RectF bounds = b == null ? null : new RectF((float) b.getDouble(0), (float) b.getDouble(1),
                        (float) b.getDouble(2), (float) b.getDouble(3));
                entries.add(new MaskEntry(o.getInt("index"), o.getString("image"), o.getString("mask"),
                        o.getString("area"), bounds));
            }
        } catch (JSONException e) {
            // One malformed entry drops the whole saved list, including the entries already read
            // before it.
            entries.clear();
        }
    }

    public static synchronized MaskManager getInstance(Context context) {
        // The application context is kept, so the shared instance does not hold on to an activity.
        if (instance == null)
            instance = new MaskManager(context.getApplicationContext());
        return instance;
    }

    public synchronized MaskEntry findMaskByImage(String imagePath) {
        for (MaskEntry e : entries) {
            if (e.imagePath.equals(imagePath))
                return e;
        }
        return null;
    }

    public synchronized MaskEntry findMaskByIndex(int index) {
        for (MaskEntry e : entries) {
            if (e.index == index)
                return e;
        }
        return null;
    }

    public File getMaskFileByIndex(int index) {
        return new File(folder, "mask" + index + ".png");
    }

    public File getAreaFile(int index) {
        return new File(folder, "area" + index + ".png");
    }

    /**
     * The number of mask files saved, which is also the index a new mask takes.
     */
    public int countMaskFiles() {
        // Only names like mask3.png match, so temp_mask.png and the area files are left out. With
        // mask0.png and mask1.png present, the result is 2. A folder that cannot be listed counts
        // as 0.
        File[] masks = folder.listFiles((dir, name) -> name.matches("mask\\d+\\.png"));
        return masks == null ? 0 : masks.length;
    }

    /**
     * The file that keeps unsaved strokes while the painting screen is stopped.
     */
    public File getCachedFile() {
        return new File(folder, "temp_mask.png");
    }

    public void resetCachedFile() {
        getCachedFile().delete();
    }

    /**
     * A photo has one entry: adding a mask for a photo replaces its earlier entry.
     */
    public synchronized void addMask(int index, String imagePath, String maskPath, String areaPath, RectF bounds) {
        // findMaskByImage synchronizes on the same object, and Java locks are reentrant, so this
        // nested call does not block.
        MaskEntry old = findMaskByImage(imagePath);
        if (old != null)
            entries.remove(old);
        entries.add(new MaskEntry(index, imagePath, maskPath, areaPath, bounds));
        save();
    }

    /**
     * Deletes every mask file and entry.
     */
    public synchronized void clear() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files)
                f.delete();
        }
        entries.clear();
        save();
    }

    private void save() {
        JSONArray saved = new JSONArray();
        try {
            for (MaskEntry e : entries) {
                JSONObject o = new JSONObject().put("index", e.index).put("image", e.imagePath)
                        .put("mask", e.maskPath).put("area", e.areaPath);
                if (e.bounds != null)
                    o.put("bounds", new JSONArray().put(e.bounds.left).put(e.bounds.top)
                            .put(e.bounds.right).put(e.bounds.bottom));
                saved.put(o);
            }
        } catch (JSONException e) {
            // If building the JSON fails, the stored list is left as it was and the change lives
            // only in memory.
            return;
        }
        // apply writes in the background. save runs under the caller's lock, so the text written
        // matches the entries at that moment.
        prefs.edit().putString(KEY_ENTRIES, saved.toString()).apply();
    }
}

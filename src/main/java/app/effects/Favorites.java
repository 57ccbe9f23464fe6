/*
 * Stores a user's favorite items in a private SharedPreferences file as two parallel records plus
 * a count: a JSON object whose "data" array holds each item's downloaded details, and a
 * comma-separated list of numeric ids. Adding a favorite fetches the item's JSON from a base URL
 * string, the id and a language code on a background thread, then appends it to both records;
 * removing filters both records, and refreshFavorites downloads every stored id again in a
 * RestoreTask. Backups write only the id list to a public folder, through MediaStore Downloads
 * from API 29, and restoring parses such a list back into preferences before the item data is
 * downloaded again. Readers share a lazily parsed static copy of the JSON array that is set to
 * null after favorite writes, and clear, remove and the check step of an add synchronize on LOCK.
 */
package app.effects;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.backup.BackupFileInfo;
import app.dialog.ProgressDialog2;
import app.io.FileSaver;
import app.net.InternetUtils;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favorites are stored twice in the preferences: "favoritesJSON" keeps the full item data,
 * "favoritesJSONP" keeps a comma separated list of the item ids.
 */
public abstract class Favorites {

    /**
     * Held only for short preference reads and writes: clearing, removing, reading the JSON string
     * and the duplicate check and snapshot of an add. The network fetch of an add runs outside it.
     */
    private static final Object LOCK = new Object();
    /**
     * Each background add holds this through its fetch and write. Without it, two adds could take
     * the same snapshot, and the later apply would drop the item the earlier one stored.
     */
    private static final Object ADD_LOCK = new Object();
    /**
     * Parsed "data" array of the stored JSON, filled by getFavsArray and set to null after writes
     * so the next read parses the preferences again. Callers receive this same object, not a copy.
     */
    private static JSONArray cachedFavsArray;
    private static List cachedFavsList;

    /**
     * API 29 (Q) and newer counts as scoped storage. There, backups are exported through
     * MediaStore with a timestamped name and no confirmation dialog, and restore may need the
     * document picker.
     */
    private static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Always false below API 29, so older devices read the fixed-name backup directly. On scoped
     * storage the picker is used whenever the fixed-name favs_<app>.data file is missing or
     * unreadable, which includes the case where only timestamped exports exist.
     */
    private static boolean needsBackupPicker(File file) {
        return isScopedStorage() && (!file.exists() || !file.canRead());
    }

    private static void openBackupPicker(Activity activity, Uri initialUri) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
        }
        // The chosen document comes back to the activity's result callback under request code
        // 2367, as an Intent whose data Uri is what restoreFromPickedBackup reads.
        activity.startActivityForResult(intent, 2367);
    }

    /**
     * Only called under scoped storage; MediaStore.Downloads exists from API 29. Failures,
     * including a null insert result, are logged and thrown on to the caller, which shows a toast.
     */
    private static void exportBackupToDownloads(Context context, String appName, String fileName, String content) {
        ContentResolver resolver = context.getContentResolver();
        try {
            ContentValues values = new ContentValues();
            // Places the file in Download/<appName>, the same folder getFavsStorageDir builds on
            // API 29 and newer, so the logged path and the scanned path point where the file
            // lands.
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + appName);
            // While IS_PENDING is set, other apps don't see the new entry, so nobody can read a
            // half-written backup.
            values.put(MediaStore.Downloads.IS_PENDING, true);
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore insert returned null for " + fileName);
            }
            OutputStream stream = resolver.openOutputStream(uri, "rw");
            if (stream != null) {
                try {
                    // The content is only digits and commas, so the platform default charset
                    // produces plain ASCII bytes.
                    stream.write(content.getBytes());
                    stream.flush();
                } finally {
                    stream.close();
                }
            }
            // The only caller runs this on scoped storage, so the check holds there. Clearing
            // IS_PENDING publishes the finished file to other apps and the file browser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues complete = new ContentValues();
                complete.put(MediaStore.Downloads.IS_PENDING, false);
                resolver.update(uri, complete, null, null);
            }
        } catch (Exception exception) {
            AppUtils.logErrorWithThrowable("Favorites", "Error exporting backup file to " + fileName, exception);
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Moves favoritesJSON, favoritesJSONP and favs_count from the default preferences into the
     * dedicated favorites file, deleting each old key after copying it. A key moves only when
     * present (the count only when non-zero), so a second call finds nothing and writes nothing. A
     * null context does nothing.
     */
    public static void migrateOldPreferences(Context context) {
        if (context != null) {
            SharedPreferences legacy = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences favs = getFavsPreferences(context);
            String jsonData = legacy.getString("favoritesJSON", null);
            if (jsonData != null) {
                favs.edit().putString("favoritesJSON", jsonData).apply();
                legacy.edit().remove("favoritesJSON").apply();
                AppUtils.logDebug("Favorites", "moved favoritesJSON to new favorites");
            }
            String ids = legacy.getString("favoritesJSONP", null);
            if (ids != null) {
                favs.edit().putString("favoritesJSONP", ids).apply();
                legacy.edit().remove("favoritesJSONP").apply();
                AppUtils.logDebug("Favorites", "moved favoritesJSONP to new favorites");
            }
            int count = legacy.getInt("favs_count", 0);
            if (count != 0) {
                favs.edit().putInt("favs_count", count).apply();
                legacy.edit().remove("favs_count").apply();
                AppUtils.logDebug("Favorites", "moved favoritesJSONP to new favorites");
            }
        }
    }

    /**
     * Turns a comma-separated string into a list of distinct trimmed numeric ids, keeping the
     * order in which they first appear. Example: " 12, 7,,x,12" gives ["12","7"]: the empty entry
     * is skipped, "x" fails parseInt and is logged, and the second "12" is a duplicate. A null
     * input throws at split, is caught, and yields an empty list.
     */
    private static LinkedList parseFavIdList(String input) {
        LinkedList parsed;
        LinkedList result;
        try {
            AppUtils.logSilent("Favorites", "ArrayList_parser");
            parsed = new LinkedList(Arrays.asList(input.split(",")));
            result = new LinkedList();
            // Joined again only for the log line, to show what the split produced.
            AppUtils.logSilent("Favorites", "!" + joinFavIds(parsed) + "!");
        } catch (NullPointerException exception) {
            AppUtils.logException(exception);
            return new LinkedList();
        }
        try {
            Iterator iterator = parsed.iterator();
            while (iterator.hasNext()) {
                String value = (String) iterator.next();
                if (!value.equals("")) {
                    try {
                        String trimmed = value.trim();
                        // only numeric ids are kept
                        Integer.parseInt(trimmed);
                        if (!result.contains(trimmed)) {
                            result.add(trimmed);
                        }
                    } catch (NumberFormatException exception) {
                        AppUtils.logError("Favorites", "NOT INT");
                        AppUtils.logException(exception);
                    }
                }
            }
        } catch (Exception exception) {
            AppUtils.logException(exception);
        }
        // For example ",,," splits into zero parts because trailing empty strings are removed, and
        // this returns a fresh empty list.
        if (parsed.size() == 0) {
            return new LinkedList();
        }
        return result;
    }

    /**
     * The inverse of parseFavIdList: ["12","7"] becomes "12,7", and a null or empty list becomes
     * "". Every element must be a String or the cast fails.
     */
    private static String joinFavIds(LinkedList ids) {
        AppUtils.logSilent("Favorites", "ArrayList_toString");
        if (ids == null || ids.size() == 0) {
            AppUtils.logSilent("Favorites", "size 0");
            return "";
        }
        AppUtils.logSilent("Favorites", "size > ");
        // Starting with the first element and prefixing every later one with a comma avoids a
        // trailing separator.
        StringBuilder builder = new StringBuilder((String) ids.get(0));
        for (int index = 1; index < ids.size(); index++) {
            builder.append(",");
            builder.append((String) ids.get(index));
        }
        return builder.toString();
    }

    /**
     * Positive-button handler of the erase dialog. The dialog and button arguments are not used.
     */
    private static void onEraseConfirmed(Activity activity, String str, Runnable runnable, DialogInterface dialogInterface, int i) {
        clearFavorites(activity, str, runnable);
    }

    /**
     * The context must be an Activity, or the cast throws. Toasts are posted to the UI thread
     * because background callers such as the add thread and RestoreTask use this helper. A null
     * context shows nothing.
     */
    private static void showToastOnUiThread(Context context, int messageId) {
        if (context != null) {
            ((Activity) context).runOnUiThread(() -> showToast(context, messageId));
        }
    }

    /**
     * One editor removes both JSON keys and sets the count to 0. Later reads then fall back to the
     * defaults "{ \"data\":[ ] }" and "", which parse as empty. The toast is made directly, so
     * call this on the main thread. The runnable must be non-null and runs synchronously while
     * LOCK is still held.
     */
    public static void clearFavorites(Context context, String str, Runnable runnable) {
        AppUtils.logSilent("Favorites", "clearFavorites");
        synchronized (LOCK) {
            SharedPreferences prefs = getFavsPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("favoritesJSON");
            editor.remove("favoritesJSONP");
            editor.putInt("favs_count", 0);
            editor.apply();
            Toast.makeText(context, StringResources.favorites_cleared, Toast.LENGTH_SHORT).show();
            cachedFavsArray = null;
            cachedFavsList = null;
            runnable.run();
        }
    }

    /**
     * Nothing to do: an AlertDialog button dismisses the dialog by itself.
     */
    private static void onEraseCancelled(DialogInterface dialog, int which) {
    }

    private static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Counts the entries in the JSON array, not the stored favs_count, so the two can differ after
     * a restore that changed only the id list.
     */
    public static boolean isFavsEmpty(Context context) {
        AppUtils.logSilent("Favorites", "isEmptyFavs: " + (countFavs(context) == 0));
        return countFavs(context) == 0;
    }

    /**
     * cancel(), unlike dismiss(), also fires the dialog's cancel listener.
     */
    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Turns the pull-to-refresh spinner on before the save starts. Nothing here turns it off
     * again.
     */
    private static void onBackupConfirmed(SwipeRefreshLayout swipe, Activity activity, String str, Runnable runnable, DialogInterface dialogInterface, int i) {
        swipe.setRefreshing(true);
        saveFavorites(activity, str, runnable);
    }

    /**
     * On scoped storage the save starts at once with no dialog. On older versions the user
     * confirms first. The swipe layout must be non-null on either path.
     */
    public static void confirmSaveFavorites(Activity activity, String str, Runnable runnable, SwipeRefreshLayout swipe) {
        AppUtils.logSilent("Favorites", "SaveFavs_showDialogSure");
        if (activity != null) {
            if (isScopedStorage()) {
                swipe.setRefreshing(true);
                saveFavorites(activity, str, runnable);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(DrawableIds.alert_icon).setTitle(activity.getString(StringResources.backup_favorites)).setCancelable(true).setMessage(activity.getString(StringResources.favorites_backup_dialog)).setPositiveButton(StringResources.backup, (dialog, which) -> onBackupConfirmed(swipe, activity, str, runnable, dialog, which)).setNegativeButton(activity.getString(StringResources.cancel), (dialog, which) -> Favorites.onCancelClicked(dialog, which));
            builder.create().show();
        }
    }

    /**
     * From API 29 this is the public Download/<appName> folder; before that it is <appName> at the
     * external storage root. mkdirs returns false when the folder already exists, so "created:
     * false" in the log is normal.
     */
    private static File getFavsStorageDir(Context context, String appName) {
        File storageDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), appName);
        } else {
            storageDir = new File(Environment.getExternalStorageDirectory(), appName);
        }
        boolean created = storageDir.mkdirs();
        AppUtils.logDebug("Favorites", "Favs storage dir " + storageDir.getAbsolutePath() + " created: " + created);
        return storageDir;
    }

    /**
     * Internet is required because refreshFavorites downloads every restored id again. The backup
     * is read from the fixed-name file. Content that is missing, or is not an id list, gives a
     * count of 0 in the toast. The toasts here are made directly, so call this on the main thread.
     */
    private static void restoreFavoritesWithoutPicker(Activity activity, String str, Runnable runnable) {
        AppUtils.logSilent("Favorites", "restoreFavorites without picker");
        if (activity != null) {
            if (isExternalStorageMounted()) {
                if (InternetUtils.isInternetAvailable(activity)) {
                    File file = getBackupFile(activity);
                    String backupContent = AppUtils.readFileToString(file.getAbsolutePath());
                    AppUtils.logDebug("Favorites", "backup file " + file + " backup content " + backupContent);
                    int restoredCount = 0;
                    if (backupContent != null) {
                        // Only the id list is replaced. refreshFavorites then merges the JSON ids
                        // in and starts RestoreTask, which rebuilds the item details and later
                        // runs the runnable.
                        restoredCount = restoreFavsFromString(activity, backupContent);
                        refreshFavorites(activity, str, runnable);
                    }
                    Toast.makeText(activity, restoredCount + " " + activity.getString(StringResources.favorites_restored) + " " + file, Toast.LENGTH_LONG).show();
                    return;
                }
                showToastOnUiThread(activity, StringResources.ready2);
                runnable.run();
            } else {
                showToastOnUiThread(activity, StringResources.external_storage_off);
                runnable.run();
            }
        }
    }

    /**
     * Writes the stored id list to a backup file. It needs mounted external storage and a
     * connection, and otherwise shows a toast and runs the runnable at once. Any exception,
     * including one from the MediaStore export, ends in the error toast.
     */
    private static void saveFavorites(Activity activity, String str, Runnable runnable) {
        AppUtils.logDebug("Favorites", "saveFavorites");
        if (activity != null) {
            if (isExternalStorageMounted()) {
                if (InternetUtils.isInternetAvailable(activity)) {
                    try {
                        // refreshFavoritesFromJson runs synchronously inside this call before the
                        // task starts, so the list read on the next line already includes ids that
                        // were only in the JSON. The download continues in the background.
                        refreshFavorites(activity, str, runnable);
                        LinkedList favoriteIds = getFavsList(activity);
                        // An empty list ends the save silently: no file is written and no toast is
                        // shown.
                        if (favoriteIds == null || favoriteIds.size() == 0) {
                            AppUtils.logDebug("Favorites", "Empty array of Favs");
                            return;
                        }
                        String serializedIds = joinFavIds(favoriteIds);
                        String appName = app.effects.AppUtils.getAppName(activity.getPackageName());
                        File storageDir = getFavsStorageDir(activity, appName);
                        String backupPath;
                        if (isScopedStorage()) {
                            // Each scoped export gets a new timestamped name. A later direct
                            // restore therefore won't find it under the fixed name, and the picker
                            // is offered instead.
                            String fileName = "favs_" + appName + FileSaver.getTimestamp() + ".data";
                            // Here the path only predicts where MediaStore puts the file. It is
                            // used for the log and the media scan, while the actual write goes
                            // through the content resolver.
                            backupPath = storageDir.getAbsolutePath() + "/" + fileName;
                            exportBackupToDownloads(activity, appName, fileName, serializedIds);
                        } else {
                            // Older versions overwrite one fixed-name file each time, the same
                            // path getBackupFile and restoreFavoritesWithoutPicker read.
                            backupPath = storageDir.getAbsolutePath() + "/favs_" + appName + ".data";
                            FileOutputStream output = new FileOutputStream(backupPath);
                            try {
                                output.write(serializedIds.getBytes());
                            } finally {
                                output.close();
                            }
                        }
                        AppUtils.logDebug("Favorites", "favs directory " + storageDir.getAbsolutePath() + " backup file " + backupPath + " " + serializedIds);
                        // Scanning makes the file visible to other apps and over USB. The
                        // completion listener does not run on the main thread, so its toast is
                        // posted back through the activity.
                        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{new File(backupPath).getAbsolutePath()}, null, (path, uri) -> onBackupScanCompleted(activity, favoriteIds, path, uri));
                    } catch (Exception exception) {
                        AppUtils.logException(exception);
                        showToastOnUiThread(activity, StringResources.error_short);
                    }
                } else {
                    showToastOnUiThread(activity, StringResources.ready2);
                    runnable.run();
                }
            } else {
                showToastOnUiThread(activity, StringResources.external_storage_off);
                runnable.run();
            }

        }
    }

    /**
     * The greedy regex cuts everything up to the last "Download" in the path. Example:
     * "/storage/emulated/0/Download/MyApp/favs_x.data" becomes "/Download/MyApp/favs_x.data". A
     * path without "Download" is left unchanged.
     */
    private static void onBackupScanCompleted(Activity activity, LinkedList list, String path, Uri uri) {
        AppUtils.logDebug("Favorites", "Scan completed for " + path);
        String simple_path = path.replaceAll(".*Download", "/Download");
        AppUtils.logDebug("Favorites", "Simpler path " + simple_path);
        activity.runOnUiThread(() -> showStoredToast(activity, list, simple_path));
    }

    private static void showStoredToast(Activity activity, LinkedList list, String path) {
        Toast.makeText(activity, list.size() + " " + activity.getString(StringResources.favorites_stored) + " " + path, Toast.LENGTH_LONG).show();
    }

    /**
     * The order matters: the JSON ids are merged into the id list first, because RestoreTask
     * copies that list in its constructor. Must run on the main thread, since it shows a dialog
     * and starts an AsyncTask. When offline, it shows a toast and runs the runnable immediately.
     */
    public static void refreshFavorites(Context context, String str, Runnable runnable) {
        AppUtils.logDebug("Favorites", "Refreshing favorites " + str);
        if (context != null) {
            if (InternetUtils.isInternetAvailable(context)) {
                refreshFavoritesFromJson(context);
                ProgressDialog2 progressDialog = new ProgressDialog2(context, StyleIds.Theme_ProgressDialogStyle, StringResources.restore_favorites);
                progressDialog.show();
                new RestoreTask(context, str, runnable, progressDialog).execute(new String[0]);
                return;
            }
            showToastOnUiThread(context, StringResources.ready2);
            runnable.run();
        }
    }

    /**
     * Adds the "effid" of each stored JSON item to the id list unless the stored list already has
     * it, then writes the list back. Example: stored list "5" and JSON effids 3 and 5 give "5,3".
     * Items without an effid are logged and skipped. Nothing is written when the JSON array is
     * null.
     */
    private static void refreshFavoritesFromJson(Context context) {
        AppUtils.logSilent("Favorites", "refreshFavoritesFromJSON");
        if (context != null) {
            SharedPreferences prefs = getFavsPreferences(context);
            JSONArray favsArray = getFavsArray(context);
            LinkedList favoriteIds = getFavsList(context);
            AppUtils.logSilent("Favorites", "!" + favsArray + "!");
            if (favoriteIds == null) {
                AppUtils.logDebug("Favorites", "Empty arr");
                favoriteIds = new LinkedList();
            }
            if (favsArray != null) {
                for (int index = 0; index < favsArray.length(); index++) {
                    try {
                        String id = favsArray.getJSONObject(index).getString("effid");
                        // isFavoriteInList parses the stored preference again on each call, and
                        // that preference is written only after the loop.
                        if (!id.equals("") && !isFavoriteInList(id, context)) {
                            favoriteIds.add(id);
                        }
                    } catch (JSONException exception) {
                        AppUtils.logError("Favorites", "error parsing json array");
                        AppUtils.logException(exception);
                    }
                }
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putString("favoritesJSONP", joinFavIds(favoriteIds));
                        AppUtils.logSilent("Favorites", joinFavIds(favoriteIds));
                        editor.apply();
                        cachedFavsArray = null;
                        cachedFavsList = null;
                    }
                }
            }
        }
    }

    /**
     * "mounted" is Environment.MEDIA_MOUNTED, so read-only storage ("mounted_ro") counts as
     * unavailable.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        AppUtils.logSilent("Favorites", "ExternalStorage state: " + state);
        return "mounted".equals(state);
    }

    /**
     * Returns the counter that clear, add, remove and RestoreTask keep. restoreFavsFromString does
     * not update it, so after a restore it can differ from countFavs until the refresh finishes.
     */
    public static int getFavsCount(Context context) {
        int count = getFavsPreferences(context).getInt("favs_count", 0);
        AppUtils.logDebug("Favorites", "favs count " + count);
        return count;
    }

    /**
     * Goes through the cached array, so repeated calls parse the preferences at most once until
     * the next write.
     */
    public static int countFavs(Context context) {
        if (getFavsArray(context) != null) {
            return getFavsArray(context).length();
        }
        return 0;
    }

    /**
     * The file name is "<package>.favs_preference". Going through the application context avoids
     * holding an Activity. A null context returns null, and callers that use the result directly,
     * such as getFavsCount and clearFavorites, need a non-null context.
     */
    private static SharedPreferences getFavsPreferences(Context context) {
        if (context != null) {
            return context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".favs_preference", Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Scans the cached JSON items for an "effid" equal to itemId. Items that are not objects or
     * have no effid are logged and skipped, and the search continues.
     */
    public static boolean isFavorite(String itemId, Context context) {
        JSONArray favsArray = getFavsArray(context);
        if (favsArray == null || favsArray.length() <= 0) {
            return false;
        }
        for (int i = 0; i < favsArray.length(); i++) {
            try {
                if (itemId.equals(favsArray.getJSONObject(i).getString("effid"))) {
                    System.nanoTime();
                    return true;
                }
            } catch (Exception exception) {
                AppUtils.logError("Favorites", "error parsing json array " + favsArray);
                AppUtils.logException(exception);
            }
        }
        return false;
    }

    /**
     * Checks the stored comma-separated list rather than the JSON, so it reflects ids that have no
     * downloaded details yet.
     */
    private static boolean isFavoriteInList(String itemId, Context context) {
        AppUtils.logSilent("Favorites", "isFavoriteparallel");
        LinkedList favoriteIds = getFavsList(context);
        for (int index = 0; index < favoriteIds.size(); index++) {
            try {
                if (itemId.equals(favoriteIds.get(index))) {
                    return true;
                }
            } catch (Exception exception) {
                AppUtils.logError("Favorites", "error parsing ArrayList<String> array " + favoriteIds);
                AppUtils.logException(exception);
            }
        }
        return false;
    }

    /**
     * Returns the cache whenever it is set, even with a null context. If the stored JSON has no
     * "data" array, the error is logged, the cache stays null, and the next call parses again.
     */
    public static JSONArray getFavsArray(Context context) {
        AppUtils.logSilent("Favorites", "getFavsArray");
        if (cachedFavsArray != null) {
            AppUtils.logSilent("Favorites", "cache favArray");
            return cachedFavsArray;
        }
        if (context != null) {
            JSONObject favsJson = getFavsJsonObject(context);
            try {
                cachedFavsArray = favsJson.getJSONArray("data");
            } catch (JSONException e) {
                AppUtils.logError("Favorites", "Error in getting JSON " + favsJson.toString());
                AppUtils.logException(e);
            }
            return cachedFavsArray;
        }
        return null;
    }

    public static String getFavsJsonString(Context context) {
        AppUtils.logSilent("Favorites", "favoritesJSON");
        if (context != null) {
            synchronized (LOCK) {
                // The default "{ \"data\":[ ] }" means a missing key reads as an empty favorites
                // list instead of null.
                return getFavsPreferences(context).getString("favoritesJSON", "{ \"data\":[ ] }");
            }
        }
        return null;
    }

    public static JSONObject getFavsJsonObject(Context context) {
        AppUtils.logSilent("Favorites", "getFavsDict");
        return AppUtils.parseJsonResponse(getFavsJsonString(context));
    }

    private static LinkedList getFavsList(Context context) {
        AppUtils.logSilent("Favorites", "getFavsDictparallel");
        if (context != null) {
            // A missing key yields "", which parseFavIdList turns into an empty list.
            return parseFavIdList(getFavsPreferences(context).getString("favoritesJSONP", ""));
        }
        return null;
    }

    /**
     * Returns <app external files dir>/<categoryName>, creating it when needed. Returns null when
     * there is no external files directory, or when the folder still doesn't exist or can't be
     * written after mkdirs.
     */
    public static File getFavsDirectory(Context context, String categoryName) {
        File externalStorageDir = AppUtils.getExternalFilesDirectory(context);
        if (externalStorageDir != null) {
            File favDir = new File(externalStorageDir.getAbsolutePath() + "/" + categoryName + "/");
            AppUtils.logDebug("Favorites", "get fav" + categoryName + " dir " + favDir.getAbsolutePath());
            if (!favDir.exists()) {
                AppUtils.logDebug("Favorites", "mkdirs");
                favDir.mkdirs();
            }
            if (favDir.exists() && favDir.canWrite()) {
                AppUtils.logDebug("Favorites", "fav" + categoryName + " dir exists and is writable");
                return favDir;
            }
            AppUtils.logDebug("Favorites", "fav" + categoryName + " nop, downloading");
        }
        return null;
    }

    private static File getOldStorageDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // mkdir creates only the last level, which is enough directly under the storage root.
        dir.mkdir();
        AppUtils.logDebug("Favorites", "Old Favs storage dir " + dir.getAbsolutePath());
        return dir;
    }

    /**
     * Points at the fixed-name favs_<appName>.data. Calling it also creates the storage folder
     * through getFavsStorageDir.
     */
    private static File getBackupFile(Context context) {
        String appName = app.effects.AppUtils.getAppName(context.getPackageName());
        return new File(getFavsStorageDir(context, appName).getAbsolutePath() + "/favs_" + appName + ".data");
    }

    private static File getOldBackupFile(Context context) {
        String appName = app.effects.AppUtils.getAppName(context.getPackageName());
        return new File(getOldStorageDir(appName).getAbsolutePath() + "/favs_" + appName + ".data");
    }

    /**
     * No dialog is shown: the old and new backup paths are only logged, and the choice is between
     * the document picker and a direct restore from the fixed-name file. The spinner is switched
     * on only on the direct path.
     */
    public static void confirmRestoreFavorites(Activity activity, String baseUrl, Runnable runnable, SwipeRefreshLayout swipe) {
        AppUtils.logSilent("Favorites", "RestoreFavs_showDialogSure");
        if (activity != null) {
            File oldbackup = getOldBackupFile(activity);
            File backup = getBackupFile(activity);
            AppUtils.logDebug("Favorites", "oldbackup " + oldbackup.getAbsolutePath());
            AppUtils.logDebug("Favorites", "oldbackup " + oldbackup.exists() + " " + oldbackup.canRead());
            AppUtils.logDebug("Favorites", "newbackup " + backup.getAbsolutePath());
            AppUtils.logDebug("Favorites", "newbackup " + backup.exists() + " " + backup.canRead());
            if (needsBackupPicker(backup)) {
                openBackupPicker(activity, Uri.fromFile(backup.getParentFile()));
            } else {
                swipe.setRefreshing(true);
                restoreFavoritesWithoutPicker(activity, baseUrl, runnable);
            }
        }
    }

    /**
     * Replaces only the stored id list and leaves the JSON details and favs_count untouched, so a
     * caller must refresh afterwards. Returns the number of distinct valid ids: "12,7,12" is
     * stored as "12,7" and returns 2. Any other character, including spaces or a line break,
     * returns 0 and changes nothing.
     */
    private static int restoreFavsFromString(Activity activity, String backupContent) {
        AppUtils.logDebug("Favorites", "restoreFavs " + backupContent);
        if (isNotIdList(backupContent)) {
            return 0;
        }
        LinkedList favoriteIds = parseFavIdList(backupContent);
        SharedPreferences prefs = getFavsPreferences(activity);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("favoritesJSONP", joinFavIds(favoriteIds));
                AppUtils.logDebug("Favorites", joinFavIds(favoriteIds));
                editor.apply();
                cachedFavsArray = null;
                cachedFavsList = null;
            }
        }
        return favoriteIds.size();
    }

    private static boolean isNotIdList(String backupContent) {
        // matches() must consume the whole string, and "+" needs at least one character, so "" is
        // rejected as well as "12, 7".
        return !backupContent.matches("^[,\\d]+$");
    }

    /**
     * Reads the picked document as text and restores the ids from it. onRestoreFinished runs only
     * when at least one id was restored. A null Uri or an exception is only logged. The stream is
     * closed in finally on every path once it was opened.
     */
    public static void restoreFromPickedBackup(Activity activity, Intent data, Runnable onRestoreFinished) {
        Uri backupUri = data.getData();
        AppUtils.logDebug("Favorites", "process backup " + backupUri);
        if (backupUri == null) {
            AppUtils.logError("Favorites", "Error obtaining picker backup");
            return;
        }
        InputStream inputStream = null;
        try {
            inputStream = activity.getContentResolver().openInputStream(backupUri);
            int restoredCount = restoreFavsFromString(activity, FileSaver.readText(inputStream));
            if (restoredCount > 0) {
                onRestoreFinished.run();
                // The display name for the toast comes from the document's metadata. If none can
                // be read, the restore still counts, and only the toast is skipped.
                BackupFileInfo backupInfo = BackupFileInfo.fromUri(activity, backupUri);
                if (backupInfo != null) {
                    Toast.makeText(activity, restoredCount + " " + activity.getString(StringResources.favorites_restored) + " " + backupInfo.getDisplayName(), Toast.LENGTH_LONG).show();
                }
                AppUtils.logDebug("Favorites", "Restored " + restoredCount + " favorites");
                return;
            }
            AppUtils.logError("Favorites", "Nothing restored");
            Toast.makeText(activity, activity.getString(StringResources.error_short), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            AppUtils.logErrorWithThrowable("Favorites", "Error moving old backup", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    AppUtils.logErrorWithThrowable("Favorites", "Error closing input string", e);
                }
            }
        }
    }

    /**
     * The first isFavorite check runs on the caller's thread, so an item that is already stored is
     * rejected without starting a thread or logging the analytics event.
     */
    public static void addFavorite(String itemId, Activity activity, String str, Runnable runnable) {
        if (activity != null) {
            synchronized (LOCK) {
                AppUtils.logSilent("Favorites", "addFavorite");
                if (isFavorite(itemId, activity)) {
                    return;
                }
                AppUtils.logDebug("Favorites", " id " + itemId);
                Analytics.logEvent(activity, "item", "favorite", itemId);
                // The fetch does network I/O, which Android refuses on the main thread. Adds run one
                // at a time on ADD_LOCK; each takes the editor and the parsed data under the lock
                // after the previous add has written, and writes them later from this thread.
                new Thread(() -> {
                    synchronized (ADD_LOCK) {
                        SharedPreferences prefs = getFavsPreferences(activity);
                        SharedPreferences.Editor editor;
                        JSONObject favsJson;
                        LinkedList favoriteIds;
                        synchronized (LOCK) {
                            // Checked again because another add of the same id may have finished
                            // while this thread waited for ADD_LOCK, for example after a double
                            // tap.
                            if (isFavorite(itemId, activity)) {
                                return;
                            }
                            editor = prefs.edit();
                            // Reads the raw preferences instead of the cache. apply() updates the
                            // in-memory preferences at once, so this snapshot already includes the
                            // previous add.
                            favsJson = AppUtils.parseJsonResponse(prefs.getString("favoritesJSON", "{ \"data\":[ ] }"));
                            favoriteIds = parseFavIdList(prefs.getString("favoritesJSONP", ""));
                        }
                        persistFavorite(activity, itemId, str, favsJson, favoriteIds, editor, runnable);
                    }
                }).start();
            }
        }
    }

    /**
     * Runs on the add thread with the snapshot taken under LOCK. Offline, it shows a toast, writes
     * nothing and does not run the runnable. Online, it fetches the item, appends it and writes
     * both records, the count and a refreshed cache, and then posts the runnable to the UI thread
     * even when the fetch returned nothing.
     */
    private static void persistFavorite(Activity activity, String itemId, String str, JSONObject favsJson, LinkedList favoriteIds, SharedPreferences.Editor editor, Runnable runnable) {
        String serializedJson = null;
        if (InternetUtils.isInternetAvailable(activity)) {
            try {
                JSONObject parsedJson = fetchFavoriteJson(itemId, activity, str);
                if (favsJson == null) {
                    favsJson = AppUtils.parseJsonResponse("{ \"data\":[ ] }");
                }
                if (parsedJson != null && itemId != null && !itemId.equals("")) {
                    if (favsJson != null) {
                        // On Android, accumulate appends to an existing "data" array:
                        // {"data":[{"effid":"3"}]} plus item 5 gives two entries.
                        favsJson.accumulate("data", parsedJson);
                    }
                    favoriteIds.add(itemId);
                } else {
                    showToastOnUiThread(activity, StringResources.error_short);
                }
                if (favsJson != null) {
                    serializedJson = favsJson.toString();
                }
            } catch (OutOfMemoryError | Exception e) {
                AppUtils.logError("Favorites", "Error in adding value with id " + itemId);
                AppUtils.logException(e);
                showToastOnUiThread(activity, StringResources.error_short);
            }
            String serializedIds = joinFavIds(favoriteIds);
            if (editor != null) {
                if (serializedJson != null) {
                    editor.putString("favoritesJSON", serializedJson);
                } else {
                    editor.putString("favoritesJSON", "{ \"data\":[ ] }");
                }
                if (serializedIds != null) {
                    editor.putString("favoritesJSONP", serializedIds);
                } else {
                    editor.putString("favoritesJSONP", "");
                }
                // The count follows the id list, not the JSON array.
                editor.putInt("favs_count", favoriteIds.size());
                AppUtils.logSilent("Favorites", serializedIds != null ? serializedIds : "");
                editor.apply();
            }
            cachedFavsArray = null;
            cachedFavsList = null;
            if (runnable != null) {
                activity.runOnUiThread(runnable);
                return;
            }
            return;
        }
        showToastOnUiThread(activity, StringResources.internet_action);
    }

    /**
     * Blocking network call, so it must not run on the main thread. The URL is the base string,
     * the id, "?lang=" and the language code, for example base B, id 42 and "en" give
     * "B42?lang=en". Packages with one name prefix also get "&offline=true". Any connection
     * failure leaves the text empty, and the result is then null.
     */
    public static JSONObject fetchFavoriteJson(String itemId, Context context, String str) {
        AppUtils.logSilent("Favorites", "getJSON");
        AppUtils.logDebug("Favorites", "query " + str + itemId + "?lang=" + AppUtils.getLanguageCode(context));
        BufferedReader bufferedReader = null;
        String offlineParam = "";
        if (context.getPackageName().startsWith("com.example.imaging")) {
            offlineParam = "&offline=true";
        }
        String query = str + itemId + "?lang=" + AppUtils.getLanguageCode(context) + offlineParam;
        try {
            // For an HTTP URL, getContent returns an InputStream, which is why the cast holds.
            InputStream input = (InputStream) new URL(query).getContent();
            bufferedReader = new BufferedReader(new InputStreamReader(input));
        } catch (OutOfMemoryError | Exception e) {
            AppUtils.logError("Favorites", "Error getting xml for fav id " + itemId);
            AppUtils.logException(e);
        }
        String responseText = "";
        if (bufferedReader != null) {
            StringBuilder responseBuilder = new StringBuilder();
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined without separators. Line breaks in the response would split
                    // JSON tokens only inside string values, so parsing is unaffected elsewhere.
                    responseBuilder.append(line);
                }
            } catch (OutOfMemoryError | IOException unused) {
                AppUtils.logError("Favorites", "Error in reading xml from fav id " + itemId);
            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException unused2) {
                    AppUtils.logError("Favorites", "Error in closing r");
                }
            }
            responseText = responseBuilder.toString();
        }
        return parseFavoriteJson(responseText);
    }

    /**
     * Expects {"data":[item, ...]} and returns the first item. Text that doesn't parse, a missing
     * "data" key or an empty array (get(0) throws JSONException) all give null.
     */
    private static JSONObject parseFavoriteJson(String json) {
        AppUtils.logSilent("Favorites", "getJSONObject");
        AppUtils.logSilent("Favorites", " json " + json);
        JSONObject response = AppUtils.parseJsonResponse(json);
        try {
            return (JSONObject) response.getJSONArray("data").get(0);
        } catch (JSONException exception) {
            AppUtils.logError("Favorites", "Error in getting JSON " + json.toString());
            AppUtils.logException(exception);
            return null;
        } catch (NullPointerException exception) {
            AppUtils.logError("Favorites", "Null pointer " + json.toString());
            AppUtils.logException(exception);
            return null;
        }
    }

    /**
     * Must run on the main thread because it builds and shows a dialog. Only the Erase button
     * leads to clearFavorites.
     */
    public static void confirmClearFavorites(Activity activity, String str, Runnable runnable) {
        AppUtils.logSilent("Favorites", "clearFavs_showDialogSure");
        if (activity != null) {
            new AlertDialog.Builder(activity).setIcon(DrawableIds.alert_icon).setTitle(activity.getString(StringResources.clear_favorites)).setCancelable(true).setMessage(activity.getString(StringResources.erase_favorite_message)).setPositiveButton(StringResources.erase, (dialog, which) -> onEraseConfirmed(activity, str, runnable, dialog, which)).setNegativeButton(activity.getString(StringResources.cancel), Favorites::onEraseCancelled).create().show();
        }
    }

    /**
     * Removes itemId from both records under LOCK. The id list comes from the raw preferences and
     * the JSON from the cached array. Every JSON entry with that effid is dropped, while the id
     * list holds each id at most once after parsing.
     */
    public static void removeFavorite(String itemId, Context context) {
        synchronized (LOCK) {
            AppUtils.logSilent("Favorites", "removeFavorite");
            JSONArray favsJson = getFavsArray(context);
            JSONArray updatedFavs = new JSONArray();
            SharedPreferences prefs = getFavsPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            LinkedList favoriteIds = parseFavIdList(prefs.getString("favoritesJSONP", ""));
            try {
                favoriteIds.remove(itemId);
            } catch (Exception exception) {
                AppUtils.logError("Favorites", "error parsing favorites array");
                AppUtils.logException(exception);
            }
            JSONObject updatedFavsObject = null;
            for (int i = 0; i < favsJson.length(); i++) {
                try {
                    // Entries that are null or carry this id are left out. An entry without
                    // "effid" throws JSONException and is also left out after logging.
                    if (!(favsJson.getJSONObject(i) == null || itemId.equals(favsJson.getJSONObject(i).getString("effid")))) {
                        updatedFavs.put(favsJson.getJSONObject(i));
                    }
                    updatedFavsObject = new JSONObject();
                    updatedFavsObject.put("data", updatedFavs);
                } catch (JSONException exception2) {
                    AppUtils.logError("Favorites", "error parsing json array");
                    AppUtils.logException(exception2);
                }
            }
            if (editor != null && updatedFavsObject != null) {
                String serializedIds = joinFavIds(favoriteIds);
                editor.putString("favoritesJSON", updatedFavsObject.toString());
                if (serializedIds != null) {
                    editor.putString("favoritesJSONP", serializedIds);
                } else {
                    editor.putString("favoritesJSONP", "");
                }
                editor.putInt("favs_count", favoriteIds.size());
                AppUtils.logSilent("Favorites", serializedIds != null ? serializedIds : "");
                editor.apply();
                cachedFavsArray = null;
                cachedFavsList = null;
            }
        }
    }

    /** Downloads the data of every stored favorite id again and rebuilds the stored JSON. */
    protected static class RestoreTask extends AsyncTask {

        /**
         * A weak reference, so a long download doesn't keep the Activity alive. get() may return
         * null once the Activity is gone.
         */
        final WeakReference contextRef;
        /**
         * Built from scratch and written over the stored JSON when the task ends, so items that
         * failed to download lose their details.
         */
        final JSONObject favsJson = new JSONObject();
        private final String progressLabel;
        /**
         * Snapshot of the stored ids taken in the constructor. Ids that fail to download are
         * removed from it while the task runs.
         */
        LinkedList favIds;
        final String baseUrl;
        final Runnable onFinished;
        final ProgressDialog2 progressDialog;

        public RestoreTask(Context context, String str, Runnable runnable, ProgressDialog2 progressDialog2) {
            AppUtils.logSilent("Favorites", "AsyncRestoreFromArrayList");
            this.favIds = getFavsList(context);
            this.contextRef = new WeakReference(context);
            this.baseUrl = str;
            this.onFinished = runnable;
            this.progressDialog = progressDialog2;
            this.progressLabel = context.getString(StringResources.restore_favorites);
        }

        /**
         * Shows the percentage sent by publishProgress, for example "<label> 50%".
         */
        protected void onRestoreProgress(Integer... numArr) {
            super.onProgressUpdate(numArr);
            if (this.progressDialog != null) {
                this.progressDialog.setMessage(this.progressLabel + " " + numArr[0] + "%");
            }
        }

        /**
         * Runs on the main thread after the background work. onFinished runs only if the context
         * is still an Activity. If it was collected, the dialog is dismissed but the runnable
         * never runs.
         */
        protected void onRestoreFinished(Void voidR) {
            super.onPostExecute(voidR);
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            if (this.contextRef.get() instanceof Activity) {
                ((Activity) this.contextRef.get()).runOnUiThread(this.onFinished);
            }
        }

        /**
         * Downloads each id in order. An id whose fetch returns null is removed, and the index is
         * stepped back so the next id isn't skipped. Example with ids [3,5,9] where 5 fails:
         * progress shows 0, 33 and then 50 (1*100/2 after the removal), and ids [3,9] with two
         * items are saved.
         */
        protected Void restoreInBackground(String... strArr) {
            try {
                // Starts "data" as an array so that each fetched item is appended to it. If
                // nothing is fetched, an empty list is saved.
                this.favsJson.accumulate("data", new JSONArray());
            } catch (JSONException e2) {
                AppUtils.logException(e2);
            }
            LinkedList originalIds = new LinkedList(this.favIds);
            boolean offline = false;
            int i = 0;
            while (i < this.favIds.size()) {
                AppUtils.logDebug("Favorites", "Restoring favs " + i + "/" + this.favIds.size());
                publishProgress(new Integer[]{Integer.valueOf((i * 100) / this.favIds.size())});
                try {
                    String id = (String) this.favIds.get(i);
                    if (InternetUtils.isInternetAvailable((Context) this.contextRef.get())) {
                        JSONObject fetchedJson = fetchFavoriteJson(id, (Context) this.contextRef.get(), this.baseUrl);
                        if (fetchedJson == null || id == null || id.equals("")) {
                            this.favIds.remove(i);
                            // the next id has moved to this index
                            i--;
                        } else {
                            this.favsJson.accumulate("data", fetchedJson);
                        }
                    } else {
                        // An id fetched while offline is skipped but not removed.
                        offline = true;
                    }
                } catch (JSONException exception) {
                    AppUtils.logError("Favorites", "error parsing json array");
                    AppUtils.logException(exception);
                }
                i++;
            }
            if (offline) {
                showToastOnUiThread((Context) this.contextRef.get(), StringResources.internet_action);
                // If any fetch found no connection, the full original id list is written back so
                // no id is lost, while the JSON keeps only the items that were fetched.
                this.favIds = originalIds;
            }
            // If the context has been collected, getFavsPreferences returns null and nothing is
            // saved.
            SharedPreferences prefs = getFavsPreferences((Context) this.contextRef.get());
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString("favoritesJSON", this.favsJson.toString());
                    editor.putString("favoritesJSONP", joinFavIds(this.favIds));
                    editor.putInt("favs_count", this.favIds.size());
                    AppUtils.logSilent("Favorites", this.favsJson.toString());
                    editor.apply();
                    cachedFavsArray = null;
                    cachedFavsList = null;
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            // refreshFavorites passes new String[0], so the varargs array really is a String[] and
            // this cast holds.
            return restoreInBackground((String[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            // The value is always null from restoreInBackground, so the cast to Void holds.
            onRestoreFinished((Void) obj);
        }

        @Override
        protected void onProgressUpdate(Object[] objArr) {
            // Values come from publishProgress with an Integer[], so the cast holds.
            onRestoreProgress((Integer[]) objArr);
        }
    }
}

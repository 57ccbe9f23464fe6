/*
 * Static helpers the app calls directly, with no instances: log wrappers gated by a runtime switch
 * and build flags, lenient parsers that fall back to a default or null instead of throwing, device
 * and intent checks, dp-to-pixel and screen-size math, and file work in the app's cache and files
 * folders. Two static fields carry state between calls. One is the logging switch read by the
 * debug, verbose and warning loggers. The other is the camera output URI, which getStaticImageUri
 * creates and setStaticUri replaces. Many helpers pass failures to logException and return null, 0
 * or a default, so callers must check those values.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The app's shared static helpers: logging, files and directories, parsing, display and intent
 * checks. Written from the calls the app makes on it.
 */
public abstract class AppUtils {
    /**
     * Read by logDebug, logSilent and logWarning; logError, logErrorWithThrowable, logException
     * and reportCrash write whatever its value.
     */
    private static boolean loggingEnabled = true;
    /**
     * Static so the URI handed to the camera can still be read when its result arrives; null until
     * getStaticImageUri builds one or setStaticUri sets it.
     */
    private static Uri staticImageUri;

    // ---- logging ----

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void logDebug(String tag, String message) {
        // Needs both the runtime switch and the build's debug flag; String.valueOf turns a null
        // message into the text "null".
        if (loggingEnabled && AppConfig.DEBUG) Log.d(tag, String.valueOf(message));
    }

    public static void logDebugIf(String tag, String message, boolean condition) {
        if (condition) logDebug(tag, message);
    }

    public static void log(String tag, String message) {
        // Goes through logDebug, so it is silent unless the debug flag is on.
        logDebug(tag, message);
    }

    public static void logSilent(String tag, String message) {
        // Verbose level, gated by its own verbose flag rather than the debug one.
        if (loggingEnabled && AppConfig.VERBOSE) Log.v(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        // Warnings depend only on the runtime switch, not on build flags.
        if (loggingEnabled) Log.w(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        // Errors are written even when logging has been switched off.
        Log.e(tag, String.valueOf(message));
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    /** Logs the throwable and hands exceptions to the crash reporter. */
    public static void logException(Throwable t) {
        // Every throwable is logged, but only Exception subclasses go to the crash reporter; an
        // Error such as OutOfMemoryError is only logged.
        Log.e("AppUtils", "exception", t);
        if (t instanceof Exception) CrashReporter.recordException2((Exception) t);
    }

    public static void reportCrash(String message) {
        Log.e("AppUtils", String.valueOf(message));
        // The raw message goes to the reporter; only the local log applies String.valueOf.
        CrashReporter.log2(message);
    }

    // ---- parsing ----

    public static int parseIntOrDefault(String value, int def) {
        try {
            // trim lets " 42 " parse as 42; a null value throws NullPointerException, which the
            // broad catch turns into def like any format error.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float parseFloatOrDefault(String value, float def) {
        try {
            // Same rules as parseIntOrDefault: "1.5 " gives 1.5, while "abc" or null gives def.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static JSONObject parseJsonOrThrow(String json) throws JSONException {
        // Unlike parseJsonResponse, this lets the JSONException reach the caller.
        return new JSONObject(json);
    }

    /** The parsed object, or null when the text is not a JSON object. */
    public static JSONObject parseJsonResponse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            // A parse failure also reaches the crash reporter through logException.
            logException(e);
            return null;
        }
    }

    /** The parsed array, or null when the text is not a JSON array. */
    public static JSONArray parseJsonArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    public static String getStringOrDefault(JSONObject json, String key, String def) {
        // A missing key or one holding JSON null returns def; without the isNull check, optString
        // would hand back the text "null".
        if (json == null || !json.has(key) || json.isNull(key)) return def;
        return json.optString(key, def);
    }

    /** "major.minor[.patch…]" as a float of its first two parts; 0 when it does not parse. */
    public static float parseVersion(String version) {
        if (version == null) return 0f;
        // Splits on a literal dot, so "2.10.3" gives the parts 2, 10 and 3.
        String[] parts = version.trim().split("\\.");
        // Only the first two parts are kept, so "2.10.3" becomes "2.10", which reads as the float
        // 2.1; 2.10 and 2.1 therefore compare equal. A single part such as "3" is used as it is.
        String text = parts.length > 1 ? parts[0] + "." + parts[1] : parts[0];
        return parseFloatOrDefault(text, 0f);
    }

    public static int parseVersionCode(PackageInfo info) {
        // API 28 and later read the long version code, narrowed to int; older releases have only
        // the int field.
        if (Build.VERSION.SDK_INT >= 28) return (int) info.getLongVersionCode();
        return info.versionCode;
    }

    /** The colour as "#AARRGGBB". */
    public static String toAlphaHex(int color) {
        // %08X pads to eight upper-case hex digits, so opaque red 0xFFFF0000 gives "#FFFF0000"; a
        // negative int prints as its unsigned bits.
        return String.format("#%08X", color);
    }

    /** Reads "#RRGGBB" or "#AARRGGBB" (the '#' may be missing); black when it does not parse. */
    public static int parseHexColor(String value) {
        try {
            // A null value throws in startsWith and the catch maps that to black as well. Because
            // a '#' is always prepended, colour names that Color.parseColor would accept, such as
            // "red", also come out black.
            return Color.parseColor(value.startsWith("#") ? value : "#" + value);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public static boolean isEmailValid(String email) {
        // Null is rejected before the platform email pattern runs.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---- app and device ----

    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which already holds the version code.
            return parseVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getLanguageCode(Context context) {
        // With a context this is the first locale of the app's resource configuration (the
        // LocaleList getter from API 24); without one it is the JVM default locale.
        Locale locale = context != null ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
        // Only the language part is returned, e.g. "en" for en-US.
        return locale.getLanguage();
    }

    /** Amazon devices (the Amazon store build). */
    public static boolean isTargetManufacturer() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isX86Device() {
        // SUPPORTED_ABIS lists the device's ABIs in order of preference; any x86 entry, including
        // x86_64, counts, not just the first.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) return true;
        }
        return false;
    }

    public static long getTotalMemoryMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Bytes are turned into whole megabytes, rounded down: 3,900,000,000 bytes gives 3719.
        return info.totalMem / (1024 * 1024);
    }

    public static String getShareProviderAuthority(Context context) {
        // getUriForFile resolves this authority against the declared FileProvider, so the two must
        // agree or getStaticImageUri throws.
        return context.getPackageName() + ".fileprovider";
    }

    public static void runOnMainThread(Context context, Runnable action) {
        // An activity runs the action at once when the call is already on the UI thread. Any other
        // context always posts it to the main looper, so it runs later even when called from the
        // main thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(action);
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }

    /** Drops the memory caches that the app's image loading keeps. */
    public static void releaseResources(Context context) {
        try {
            // Glide is reached through the application context, and any failure is only logged.
            com.bumptech.glide.Glide.get(context.getApplicationContext()).clearMemory();
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void openPrivacyPolicy(Context context) {
        // Both policy pages open through openUrl, which logs a failure instead of throwing.
        openUrl(context, "https://photo-effects.example/privacy");
    }

    public static void openUserContentPolicy(Context context) {
        openUrl(context, "https://photo-effects.example/user-content-policy");
    }

    private static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A non-activity context has no task to start the viewer in, so NEW_TASK is needed or
            // startActivity throws.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no app can view the URL, the ActivityNotFoundException is caught and logged.
            context.startActivity(intent);
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void setHomeAsUpEnabled(AppCompatActivity activity, boolean enabled) {
        // Without a support action bar, e.g. under a NoActionBar theme, this does nothing.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    // ---- intents the app starts from ----

    public static boolean isViewAction(Intent intent) {
        // A view intent with data counts unless it is a community deep link, so this and
        // isStartingFromCommunity never both match.
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                && !isStartingFromCommunity(intent);
    }

    public static boolean isSearchAction(Intent intent) {
        return intent != null && Intent.ACTION_SEARCH.equals(intent.getAction());
    }

    /** A photo shared from another app. */
    public static boolean isStartingFromGallery(Intent intent) {
        // Needs a MIME type starting with "image/"; a share with no type or a text share does not
        // match.
        return intent != null && Intent.ACTION_SEND.equals(intent.getAction())
                && intent.getType() != null && intent.getType().startsWith("image/");
    }

    /** A view intent on an image (a test photo given by its URI). */
    public static boolean isStartingFromTestImageUri(Intent intent) {
        // Unlike isViewAction, this also needs an image MIME type and does not exclude community
        // links.
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                && intent.getType() != null && intent.getType().startsWith("image/");
    }

    /** A community deep link, as built by app.effects.AppUtils.buildActivityLink. */
    public static boolean isStartingFromCommunity(Intent intent) {
        // Matches any data string that contains "://community", whatever its scheme.
        return intent != null && intent.getDataString() != null && intent.getDataString().contains("://community");
    }

    public static boolean isNotificationPreferencesIntent(Intent intent) {
        // getCategories is null when the intent has no categories, and hasCategory is then
        // skipped.
        return intent != null && intent.getCategories() != null
                && intent.hasCategory("android.intent.category.NOTIFICATION_PREFERENCES");
    }

    // ---- display ----

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, which becomes 5.
        return Math.round(dpToPxFloat(context, dp));
    }

    public static float dpToPxFloat(Context context, float dp) {
        // density is the scale over 160 dpi, e.g. 2.0 on a 320 dpi screen.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getDisplayWidth(Display display) {
        Point size = new Point();
        // Display.getSize reports the app's usable area, which can leave out system bars, so it
        // can be less than the physical size.
        display.getSize(size);
        return size.x;
    }

    public static int getDisplayHeight(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static int getScreenWidthDp(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixels divided by density, rounded: 1080 px at density 2.625 gives 411 dp.
        return Math.round(metrics.widthPixels / metrics.density);
    }

    public static boolean isLandscape(Context context) {
        // A square or undefined orientation counts as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Spreads the width left over by whole thumbs of thumbSize: [0] is the side padding, [1] the
     * gap between columns (the same share of the free width each).
     */
    public static int[] computeThumbPadding(int width, int thumbSize) {
        // Counts how many whole thumbs fit, at least one; a thumbSize of 0 or less also gives one
        // column and avoids a division by zero.
        int columns = thumbSize > 0 ? Math.max(1, width / thumbSize) : 1;
        // A thumb wider than the row would give negative free width, so it is clamped to 0.
        int free = Math.max(0, width - columns * thumbSize);
        // The free width is cut into columns + 1 equal shares, two for the outer edges and one for
        // each inner gap. For example, width 1000 with thumbSize 300 gives 3 columns and 100 free,
        // so the gap is 25. Any remainder of the division is left unused.
        int gap = free / (columns + 1);
        return new int[]{gap, gap};
    }

    /** Lets a tap on the delegate view's area reach the target view (after layout). */
    public static void postTouchDelegate(final View delegate, final View target) {
        // If either view is missing, touch handling is left unchanged.
        if (delegate == null || target == null) return;
        // Posting runs the work after the current layout pass, so getHitRect does not read empty
        // bounds.
        delegate.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                // getHitRect gives bounds in the delegate's parent's coordinates, while the
                // TouchDelegate reads them in the target's parent's coordinates. The area only
                // lines up when both views share a parent.
                delegate.getHitRect(rect);
                // A view holds one TouchDelegate, so this replaces any earlier one on the target's
                // parent.
                if (target.getParent() instanceof View) {
                    ((View) target.getParent()).setTouchDelegate(new TouchDelegate(rect, target));
                }
            }
        });
    }

    // ---- files ----

    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache is null when shared storage is not available, and the internal cache
        // is then used.
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getExternalFilesDirectory(Context context) {
        File dir = context.getExternalFilesDir(null);
        // A null type means the root of the app's external files folder, with the internal files
        // folder as the fallback.
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * These four file names sit in the internal files folder, not the external one; each call
     * builds a new File and nothing here checks that it exists.
     */
    public static File getLuaFile(Context context) {
        return new File(context.getFilesDir(), "ml.lua");
    }

    public static File getBcpFile(Context context) {
        return new File(context.getFilesDir(), "ml.lua.bcp");
    }

    public static File getAssetFile(Context context) {
        return new File(context.getFilesDir(), "ml_asset.lua");
    }

    public static File getDebugLuaFile(Context context) {
        return new File(context.getFilesDir(), "ml_debug.lua");
    }

    public static boolean isImageFile(String path) {
        if (path == null) return false;
        String p = path.toLowerCase(Locale.US);
        // Only the extension is checked, not the content; lowercasing with Locale.US keeps ".JPG"
        // matching under any device locale.
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp")
                || p.endsWith(".bmp") || p.endsWith(".gif");
    }

    public static boolean isVideoFile(String path) {
        if (path == null) return false;
        String p = path.toLowerCase(Locale.US);
        return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".webm") || p.endsWith(".mkv")
                || p.endsWith(".mov");
    }

    /** Copies in to out and closes both; an error is logged. */
    public static void copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            out.flush();
        } catch (IOException e) {
            logException(e);
        } finally {
            // Both streams are closed in finally, whether or not the copy worked, so the caller
            // must not reuse them; close errors are dropped.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    /** The file's text, or null when it cannot be read. */
    public static String readFileToString(String path) {
        // try-with-resources closes the file; a missing file throws FileNotFoundException, an
        // IOException, so it also gives null.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            // The bytes are decoded only after all are read, so a multi-byte UTF-8 character split
            // across two buffers stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            logException(e);
            return null;
        }
    }

    /** Deletes the files (and folders) in dir; a null dir means the app's cache directory. */
    public static void clearAppDirectory(Context context, File dir) {
        clearAppDirectoryFiltered(context, dir, null);
    }

    /** As clearAppDirectory, keeping the entries whose name contains keep. */
    public static void clearAppDirectoryFiltered(Context context, File dir, String keep) {
        // A null dir falls back to the external cache, or to the internal one when that is
        // missing.
        if (dir == null) dir = getCacheDirectory(context);
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a folder or cannot be read.
        if (files == null) return;
        for (File f : files) {
            // keep can appear anywhere in the name, so keep "camera" spares both "camera_1.jpg"
            // and "old_camera". Only top-level entries are checked; all entries inside a deleted
            // folder go with it.
            if (keep != null && f.getName().contains(keep)) continue;
            deleteRecursively(f);
        }
    }

    private static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        // Children go first because File.delete removes only empty folders.
        if (children != null) for (File c : children) deleteRecursively(c);
        // A failed delete is only logged, and the walk goes on with the remaining entries.
        if (!f.delete()) logWarning("AppUtils", "could not delete " + f);
    }

    public static void clearInternalCache(Context context) {
        clearAppDirectory(context, context.getCacheDir());
    }

    public static void clearExternalCache(Context context) {
        File dir = context.getExternalCacheDir();
        // With no external cache there is nothing to clear; passing null would instead clear the
        // internal fallback cache.
        if (dir != null) clearAppDirectory(context, dir);
    }

    /** Writes the drawable as a PNG in the files folder (once) and returns its path. */
    public static String getWatermarkPath(Context context, int drawableId) {
        // The drawable id in the name gives each drawable its own cached file.
        File file = new File(context.getFilesDir(), "watermark_" + drawableId + ".png");
        // An existing file is returned without decoding the drawable again.
        if (!file.exists()) {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), drawableId);
            // decodeResource returns null for a resource that is not a bitmap, and then no file is
            // written.
            if (bmp == null) return null;
            try (OutputStream out = new FileOutputStream(file)) {
                // compress reports failure by returning false; throwing sends that case through
                // the same cleanup as a write error.
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG not written");
            } catch (IOException e) {
                logException(e);
                // The partial file is removed, so the exists check will not hand it out on the
                // next call.
                file.delete();
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    /** A copy of the bitmap drawn with the given alpha (0..255). */
    public static Bitmap setBitmapAlpha(Bitmap bmp, int alpha) {
        // ARGB_8888 keeps an alpha channel whatever the source's config.
        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The paint's alpha scales the source pixels' own alpha, so 128 on an opaque pixel gives
        // about half opacity.
        paint.setAlpha(alpha);
        new Canvas(out).drawBitmap(bmp, 0, 0, paint);
        return out;
    }

    // ---- picked photos ----

    /** The camera output URI kept between the camera launch and its result; made on first use. */
    public static Uri getStaticImageUri(Activity activity) {
        // Once set, the same URI is reused until setStaticUri replaces it; a null activity leaves
        // it null.
        if (staticImageUri == null && activity != null) {
            // The time in the name makes each newly built URI point to a new file; the file is
            // only named here, not created.
            File file = new File(getCacheDirectory(activity), "camera_" + System.currentTimeMillis() + ".jpg");
            // A FileProvider content URI rather than a file URI, because other apps can be granted
            // access to it.
            staticImageUri = FileProvider.getUriForFile(activity, getShareProviderAuthority(activity), file);
        }
        return staticImageUri;
    }

    public static void setStaticUri(Uri uri) {
        staticImageUri = uri;
    }

    /**
     * A local file path for the picked URI: the file itself, the media store's path, or else a copy
     * in the cache directory. Null when the URI cannot be read.
     */
    public static String getImagePath(Context context, Uri uri) {
        if (uri == null) return null;
        // A file URI already names a local path.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // The DATA column holds a file path for media store items. A provider without it may
        // throw, which falls through to the catch.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The media path is used only when it can be read, since storage rules can make it
                // unreadable from this app.
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (Exception e) {
            // This is not an error, because the copy below is tried next.
            logDebug("AppUtils", "no media path for " + uri);
        }
        // The fallback streams the content into a new file in the cache folder.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            // The name always ends in .jpg, whatever the source format.
            File copy = new File(getCacheDirectory(context), "picked_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } catch (IOException e) {
                // A half-written copy is deleted before the error goes on to the outer catch.
                copy.delete();
                throw e;
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }
}

/*
 * Copies files and directories through FileChannel transfers, publishes JPEG images to the shared
 * Pictures area, writes bitmaps and downloaded streams to files, and builds timestamped file names
 * that do not collide with existing files. copyFile, copyFileToChannel and copyFileToDir all end
 * in transferChannel, which closes both channels whatever the outcome. saveImage chooses its route
 * by API level: from Android Q it inserts a pending MediaStore row and copies into that row's
 * stream; below Q it copies into a real directory prepared by ensureDirectory. Most failures are
 * logged and returned as false, often with a short error toast, rather than thrown.
 */
package app.io;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.R;
import app.util.AppLog;

public abstract class FileSaver {

    /**
     * Opens the source before the destination. If the destination cannot be opened, the source
     * channel is closed here before rethrowing, because transferChannel, which would otherwise
     * close it, is never reached. Returns transferChannel's result.
     */
    public static boolean copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
        } catch (IOException e) {
            inChannel.close();
            throw e;
        }

        return transferChannel(inChannel, outChannel);
    }

    /**
     * Opens only the source. The caller's outChannel is handed over and closed by transferChannel
     * together with the source, so it cannot be written to afterwards.
     */
    public static boolean copyFileToChannel(File src, FileChannel outChannel) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();

        return transferChannel(inChannel, outChannel);
    }

    /**
     * Requests a single transferTo from position 0 for the input's full size. An exception during
     * the transfer is logged and turned into false. An IOException thrown while closing in the
     * finally block still propagates. Both channels are closed on every path.
     */
    public static boolean transferChannel(FileChannel inChannel, FileChannel outChannel) throws IOException {
        try {
            try {
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } catch (Exception e) {
                AppLog.logException(e);
                return false;
            }
        } finally {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
        return true;
    }

    /**
     * copies a file and copies it to a new directory
     */
    public static boolean copyFileToDir(File src, File dstDir) throws IOException {
        String path = src.getAbsolutePath();
        // The name is the text after the last '/' of the absolute path, so "/cache/img/a.jpg" is
        // copied to dstDir/a.jpg, replacing any file already there.
        String fname = path.substring(path.lastIndexOf('/') + 1);
        File dstFile = new File(dstDir, fname);
        AppLog.debug("Save", "copying file " + path + " to " + dstFile.getAbsolutePath());
        return copyFile(src, dstFile);
    }

    /**
     * copies the contents of one cache dir into the storage dir
     */
    public static boolean copyDirContents(File sourceDir, File destDir) {
        // Null directories fail at once. A missing source only logs a warning; listFiles then
        // returns null, and the method returns true with nothing copied.
        if (destDir == null || sourceDir == null) return false;
        if (!sourceDir.exists()) {
            AppLog.warn("Save", "ERROR folder doesn't exist");
        }
        if (!destDir.exists()) {
            // The result of creating the directory is not checked here. A failure surfaces later
            // as a copy error for the first file.
            ensureDirectory(destDir);
        }
        File[] files = sourceDir.listFiles();
        if (files != null) {
            // Copying stops at the first failure and returns false. Files copied before it stay in
            // destDir.
            for (File f : files) {
                try {

                    if (!copyFileToDir(f, destDir)) return false;
                } catch (IOException e) {
                    AppLog.debug("Save", "Error copying file " + f + " to " + destDir);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Save image (JPEG) from a cache dir to an external dir (a.k.a. Gallery dir)
     * this technique is called Scoped Storage, this function is the copyFile() function equivalent using that new scheme
     */
    public static boolean saveImage(Context context, String srcDirPath, String srcFileName, String dstDirPath, String dstFileName, boolean showToast) {

        // An empty destination defaults to Pictures/<app name> on public external storage.
        // dstDirPath must be non-null, because equals is called on it.
        if (dstDirPath.equals("")) {
            dstDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    + "/" + context.getString(R.string.app_name);
        }
        File dstDir = new File(dstDirPath);
        // Runs on every API level. On Q and above a missing directory is tolerated, because the
        // copy then goes through MediaStore rather than this path.
        ensureDirectory(dstDir); // ensure proper creation before we continue
        AppLog.debug("Save", "path " + dstDirPath + "... exists dir? " + dstDir.isDirectory());

        // Only devices below Q, which write straight to dstFile, give up when the directory could
        // not be made.
        if (!dstDir.isDirectory() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            AppLog.warn("Save", "Error creating directory to save the image " + dstDirPath);
            Toast.makeText(context, context.getString(R.string.error_short) + " DIR_PROBLEM3", Toast.LENGTH_SHORT).show();
            return false;
        }

        // srcFile is read on both routes. dstFile is the copy target only below Q, but it is
        // passed to the media scan on every version.
        File srcFile = new File(srcDirPath, srcFileName);
        File dstFile = new File(dstDirPath, dstFileName);

        boolean result = false;
        try {
            Uri uri = null;
            ContentValues contentValues = new ContentValues();
            // The row is inserted with IS_PENDING set to 1, which keeps it hidden from other apps
            // until the copy finishes and the flag is cleared further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, dstFileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                        + "/" + context.getString(R.string.app_name));
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

                Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

                uri = context.getContentResolver().insert(collection, contentValues);
                // insert can return null. In that case result stays false, and the method logs and
                // returns false below.
                if (uri != null) {
                    try {
                        // The stream is cast to FileOutputStream to get its channel.
                        // copyFileToChannel then owns that channel and closes it.
                        FileOutputStream fos = (FileOutputStream) context.getContentResolver().openOutputStream(uri, "w");
                        if (fos != null) {
                            result = FileSaver.copyFileToChannel(srcFile, fos.getChannel());
                        }
                    } finally {
                        // On any failure, including an exception thrown by the copy, the pending
                        // row is deleted so that no empty entry is left in the media collection.
                        if (!result) {
                            context.getContentResolver().delete(uri, null, null);
                        }
                    }
                }

            } else {
                result = copyFile(srcFile, dstFile);
            }

            if (!result) {
                AppLog.warn("Save", "copyFile fail");
                return false;
            }

            // uri is non-null here, because on this route result can only be true after a
            // successful insert. Setting IS_PENDING to 0 makes the image visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(uri, contentValues, null, null);
            }
            // Scans dstFile, which is built from dstDirPath. On Q and above this can differ from
            // the MediaStore relative path used for the real copy. The callback only logs.
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{dstFile.toString()}, null,
                    (path, uri1) -> logSavedPath(path, uri1));
        } catch (FileNotFoundException e) {
            // Error toasts appear regardless of showToast; that flag controls only the success
            // toast below.
            Toast.makeText(context, context.getString(R.string.error_short) + " FILE_NOT_FOUND", Toast.LENGTH_SHORT).show();
            AppLog.logException(e);
            return false;
        } catch (IOException e) {
            Toast.makeText(context, context.getString(R.string.error_short) + " IO_EXCEPTION", Toast.LENGTH_SHORT).show();
            AppLog.logException(e);
            return false;
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.error_short) + " EXCEPTION", Toast.LENGTH_SHORT).show();
            AppLog.logException(e);
            return false;
        }
        if (showToast) {
            Toast.makeText(context, context.getString(R.string.saved), Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Creates the directory and any missing parents. On O and above, Files.createDirectories
     * succeeds when the directory already exists, and a failure is logged, not thrown. Below O,
     * mkdirs returns false when the directory already existed as well, and its result is only
     * logged. Callers check isDirectory themselves.
     */
    static void ensureDirectory(File dstDir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.createDirectories(Paths.get(dstDir.getAbsolutePath()));
            } catch (Exception e) {
                AppLog.logCrashMessage("DIR_CREATION_PROBLEM1: FAILED TO CREATE " + dstDir.getAbsolutePath());
                AppLog.error("Save", "DIR_CREATION_PROBLEM1: FAILED TO CREATE " + dstDir.getAbsolutePath(), e);
            }
        } else {
            boolean result = dstDir.mkdirs();
            Log.d("Save", "Result of creating dir " + dstDir + " : " + result);
        }
    }

    /**
     * Formats local time as 14 zero-padded digits: year, month, day, hour, minute, second.
     * Locale.US keeps the digits ASCII. Both format calls read the same Calendar instant, so the
     * logged value equals the returned one.
     */
    public static String getTimestamp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String formattedDate = df.format(calendar.getTime());
        AppLog.debug("save", "timedate " + formattedDate);
        return df.format(calendar.getTime());
    }

    /**
     * Lines are joined with no separator, so input "a\nb" yields "ab". The platform default
     * charset is used. The try-with-resources closes the reader and with it the stream. An
     * IOException is rethrown unchecked.
     */
    public static String readText(InputStream in) {
        StringBuilder body = new StringBuilder();
        try (InputStreamReader isr = new InputStreamReader(in);
             BufferedReader bufferedReader = new BufferedReader(isr)) {
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
            }
            bufferedReader.close();
            isr.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return body.toString();
    }

    /**
     * @param fpath Full String filepath including the file name itself
     */
    public static boolean downloadToFile(InputStream input, String fpath) {

        // Returns false without touching anything when input or fpath is null. Otherwise copies in
        // 1024-byte chunks and closes both streams on success and on failure. A partly written
        // file is left in place after an error. The caller's input stream is always closed by this
        // method.
        boolean success = false;
        if (input != null && fpath != null) {

            File file = new File(fpath);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);

                byte[] buf = new byte[1024];
                int len;
                while ((len = input.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
                input.close();
                success = true;
            } catch (IOException e) {
                AppLog.logException(e);
                try {
                    if (out != null) {
                        out.close();
                    }
                    input.close();
                } catch (IOException e1) {
                    AppLog.logException(e1);

                }
            }
            AppLog.debug("Save", "Ha terminado la descarga chaval: " + fpath + " state: " + success);
        }
        return success;
    }

    /**
     * Only a name ending in lowercase ".png" is written as PNG; anything else is written as JPEG.
     * Quality 100 applies to JPEG, while PNG ignores quality. A null bitmap returns false.
     */
    public static boolean saveBitmap(Context context, Bitmap bmp, String path, String filename, boolean showtoast) {

        if (bmp != null) {
            File file = new File(path, filename);
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (filename.endsWith(".png")) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.close();


                if (showtoast) {
                    // The media scan runs only when showtoast is true, so silent saves are not
                    // indexed here.
                    MediaScannerConnection.scanFile(context.getApplicationContext(),
                            new String[]{file.toString()}, null,
                            (path1, uri) -> logScanCompleted(path1, uri));
                }
            } catch (FileNotFoundException e) {
                // Unlike saveImage, error toasts go through showToast, so they appear only when
                // showtoast is set and the context is an Activity.
                showToast(context, showtoast, context.getString(R.string.error_short) + " FILE_NOT_FOUND");
                AppLog.logException(e);
                return false;
            } catch (IOException e) {
                showToast(context, showtoast, context.getString(R.string.error_short) + " IO_EXCEPTION");
                AppLog.logException(e);
                return false;
            } catch (Exception e) {
                showToast(context, showtoast, context.getString(R.string.error_short) + " EXCEPTION");
                AppLog.logException(e);
                return false;
            }
        } else {
            showToast(context, showtoast, context.getString(R.string.error_short) + " BMP_NULL_ERROR");
            return false;
        }
        showToast(context, showtoast, context.getString(R.string.saved));
        return true;
    }

    /**
     * Doesnt save anything, only provides a new unique name inside the provided path
     */
    public static String buildUniqueFileName(Context context, String path, String filename, String filetype) {

        // Names take the form filename_timestamp, plus "." and filetype when filetype is
        // non-empty, for example "img_<timestamp>.jpg".
        String timestamp = FileSaver.getTimestamp();
        String uniqueFileName = filename + "_" + timestamp;
        if ((filetype != null) && (!filetype.equals(""))) {
            uniqueFileName += "." + filetype;
        }
        File dir;

        // When the path is empty, the fallback folder under Pictures is named after the filename
        // argument, not the app name, and a PATH_PROBLEM toast is shown.
        if (path == null || path.equals("")) {
            Toast.makeText(context, context.getString(R.string.error_short) + " PATH_PROBLEM",
                    Toast.LENGTH_SHORT).show();
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/" + filename;
        }
        dir = new File(path);
        if (!dir.exists()) {
            ensureDirectory(dir);
        }
        // If the directory still does not exist, a sibling path with "2" appended is tried and
        // adopted only if it becomes a directory. Otherwise, below Q, a crash report and toast
        // follow. In every case the returned name is still computed.
        if (!(dir.isDirectory())) {
            AppLog.logCrashMessage("DIR_CREATION_PROBLEM1: " + dir.getAbsolutePath() + " exists? " + dir.exists());

            // fall back to a sibling directory with a "2" suffix
            String altPath = path + "2";
            File altDir = new File(altPath);
            if (!altDir.exists()) {
                ensureDirectory(altDir);
            }
            AppLog.logCrashMessage("DIR_CREATION_PROBLEM1: new dir " + altDir.getAbsolutePath() + " exists? " + altDir.exists());
            if (altDir.exists() && altDir.isDirectory()) {
                path = altPath;
            } else if (app.util.AppConfig.SDK_VERSION < Build.VERSION_CODES.Q) {
                app.util.CrashReporter.recordException2(new RuntimeException("Error DIR_CREATION_PROBLEM1 " + altDir.getAbsolutePath()));
                try {
                    Toast.makeText(context, context.getString(R.string.error_short) + " DIR_CREATION_PROBLEM1", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    AppLog.warn("Save", "Error in creating " + dir.getAbsolutePath());
                }
            }
        }
        File file = new File(path, uniqueFileName);
        int counter = 0;
        // Probes for existing files with counter suffixes 1, 2, 3… until a name is free, so
        // "img_<ts>.jpg" is followed by "img_<ts>_1.jpg". Nothing is created, so the name is only
        // known to be free at the moment of the check.
        while (file.exists()) { // to ensure uniqueness
            counter++;
            uniqueFileName = filename + "_" + timestamp + "_" + counter;
            if ((filetype != null) && (!filetype.equals(""))) {
                uniqueFileName += "." + filetype;
            }
            file = new File(path, uniqueFileName);
        }

        AppLog.debug("save", "filename " + uniqueFileName);
        return uniqueFileName;
    }

    /**
     * A toast is shown only when the flag is set and the context is an Activity; an application
     * context shows nothing.
     */
    private static void showToast(Context context, boolean showtoast, String msg) {
        if (showtoast && (context instanceof Activity)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private static void logSavedPath(String path, Uri uri) {
        AppLog.debug("Save", "path " + path + " uri " + uri);
    }

    private static void logScanCompleted(String path, Uri uri) {
        AppLog.debug("MediaScanner", "Scan completed for " + path);
    }

    /**
     * Delegates to buildUniqueFileName and carries the same side effects, such as directory
     * creation and error toasts.
     */
    public static String getFileName(Context context, String path, String filename, String filetype) {
        String uniqueFileName = buildUniqueFileName(context, path, filename, filetype);
        return uniqueFileName;
    }
}

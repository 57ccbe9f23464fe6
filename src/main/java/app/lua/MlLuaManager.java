/*
 * Keeps a local ml.lua script at the path AppUtils.getLuaFile gives, records its version in
 * default shared preferences, and upgrades it on demand. The current version comes from the stored
 * preference, or from the file's "--VERSION n" header when none is stored. ensureVersion installs
 * the bundled asset if it is new enough and otherwise downloads ml<version>.lua from a CDN. Every
 * replacement goes through replaceLua, which validates with Ipvm.testLua, backs up the live file,
 * copies the new one over it, saves its version and rereads it to confirm. Separate helpers
 * maintain a debug script and read a CV build number from the asset header.
 */
package app.lua;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.zentevan.ipvm.Ipvm;

import app.io.FileSaver;

import app.net.HttpUtils;
import app.net.ServerSelector;

import app.util.AppConfig;
import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * This class is responsible for managing all of the stuff
 * related with the ml.lua effects. From downloading that
 * script's latest version available to ensuring that file
 * is found in the correct place
 */
public abstract class MlLuaManager {
    /**
     * Preference key for the installed script version; saveVersion is its only writer, and
     * getCurrentVersion checks it before looking at the file.
     */
    private static final String SHARED_PREFS_CURRENT_IPVM_VERSION = "pref_current_mllua_version";
    private static final String TAG = "EffectsFile";


    /**
     * Retrieves current ml.lua files version
     */
    public static int getCurrentVersion(Context context) {
        // The stored preference wins; the file header is read only when no preference is stored or
        // it holds 0.
        return readVersion(context, SHARED_PREFS_CURRENT_IPVM_VERSION, getLuaFilePath(context));
    }


    /**
     * Read version from a file
     */
    private static int readVersionFromFile(Context context, String fileName) {
        // An empty key makes readVersion skip the preferences lookup, so the version comes from
        // the file header alone.
        return readVersion(context, "", fileName);
    }

    /**
     * Reads ml.lua script's version. First from already stored values
     * then from files if there's no stored value
     */
    private static int readVersion(Context context, String defAndField, String filePath) {
        // read from shared prefs
        int version = 0;

        // An empty key means the caller wants only the header; a null context also skips this step
        // and then the file step too.
        if(
                !defAndField.equals("")
        && context != null
                ) {
            Context appContext = context.getApplicationContext();
            version = PreferenceManager.getDefaultSharedPreferences(appContext).getInt(defAndField, 0);
        }

        // read from lua file
        if (version == 0 && context != null && filePath!=null && !filePath.equals("")) {
            // A missing file or any read failure is logged and leaves version at 0, the same value
            // used for "unknown".
            try {
                String versionString = parseVersion(new FileInputStream(filePath));
                // Text that is not a plain integer also becomes 0 here.
                version = parseVersionNumber(versionString);
            } catch (Exception e) {
                AppUtils.logError(TAG, "IOException reading versions");
            }
        }
        // 0 means neither the preferences nor the file gave a version.
        return version;
    }

    /**
     * Parse the version of lua script from a given InputStream
     * We simply read first characters of the file to retrieve
     * its version
     *
     * @return lua version in the file, or '0' if we couldn't
     * read the file
     */
    private static String parseVersion(InputStream inputStream) {
        // readHeader gives the first buffer of up to 80 characters, or null when nothing could be
        // read.
        String version = readHeader(inputStream);
        if (version != null) {
            AppUtils.logDebug(TAG, "version: " + version);

            // Example: a header "--VERSION 12\n-- ..." is cut at the first newline to "--VERSION
            // 12", split on spaces to "12", then trimmed. A header without this prefix is passed
            // on unchanged and parseVersionNumber turns it into 0.
            if (version.startsWith("--VERSION ")) {
                version = version.split("\\n")[0];
                version = version.split(" ")[1];
                version = version.trim();
            }
            AppUtils.logDebug(TAG, "ml.lua version: " + version);
        } else {
            // No header maps to "0", which parses to 0 like any other failure.
            version = "0";
        }
        return version;
    }

    /**
     * Returns 0 when the text is not a valid int; the length is logged to help spot stray
     * characters.
     */
    private static int parseVersionNumber(String version) {
        int parsedVersion = 0;
        try {
            parsedVersion = Integer.parseInt(version);
            AppUtils.logDebug(TAG, "Valid version " + parsedVersion + " length " + version.length());
        } catch (NumberFormatException e) {
            AppUtils.logDebug(TAG, "Invalid version " + version + " length " + version.length());
        }
        return parsedVersion;
    }

    private static String readHeader(InputStream inputStream) {
        InputStreamReader in = null;
        int bytesRead = 0;
        // Only a single read fills this 80-char buffer, so the version lines must sit within it;
        // the whole buffer is turned into the string.
        char[] buff = new char[80];
        try {
            in = new InputStreamReader(inputStream);
            bytesRead = in.read(buff);
        } catch (Exception e) {
            AppUtils.logErrorWithThrowable(TAG, "IOException reading version", e);
        }

        // The reader is closed whether or not the read succeeded; that also closes the caller's
        // stream, so callers must reopen it to read again.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                AppUtils.logErrorWithThrowable(TAG, "IOException closing input stream", e);
            }
        }
        if (bytesRead > 0) {
            return new String(buff);
        } else {
            return null;
        }
    }

    /**
     * Before the current ml.lua file is replaced, a backup
     * of it is made.
     *
     * @param context Android context
     */
    private static void backupEffectsFile(Context context) {
        // Only FileNotFoundException is caught here; when there is no live file yet, the exists
        // check skips the backup.
        try {
            File currentEffectsFile = AppUtils.getLuaFile(context);
            if (currentEffectsFile != null && currentEffectsFile.exists()) {
                InputStream in = new FileInputStream(currentEffectsFile);
                try {
                    OutputStream out = new FileOutputStream(AppUtils.getBcpFile(context));
                    AppUtils.copyStream(in, out);
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        AppUtils.logErrorWithThrowable(TAG, "IOException closing input stream", e);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            AppUtils.logErrorWithThrowable(TAG, "Failed to backup from "
                    + getLuaFilePath(context) + " to " + getBackupPath(context), e);
        }
    }

    /**
     * Used only in the backup failure message; null when AppUtils gives no backup file.
     */
    private static String getBackupPath(Context context) {
        File backupFile = AppUtils.getBcpFile(context);
        return backupFile == null ? null : backupFile.getAbsolutePath();
    }

    /**
     * Current ml.lua is replaced by the given lua file only if
     * that file is a valid lua script.
     *
     * @param luaFile New lua script
     * @return true if the given lua file was valid and installed.
     */
    private static boolean replaceLua(Context context, String luaFile, int version) {
        // Validation runs before the backup, so an invalid candidate leaves both the live file and
        // its backup untouched.
        if (isValidLua(luaFile)) {
            // backup current lua file
            backupEffectsFile(context);

            // copy new lua file
            installLua(context, luaFile, version);
            // The version is saved to preferences only after the copy finishes, and
            // getCurrentVersion reads that preference, so a mismatch means the copy did not
            // complete.
            if (getCurrentVersion(context) != version) {
                AppUtils.logError(TAG, "Installing ml.lua version " + version + " failed");
                return false;
            }

            AppUtils.logDebug(TAG, "Replaced ml.lua correctly. New version: " + version);
            return true;
        } else {
            AppUtils.logError(TAG, "Replacing ml.lua failed for lua validation");
            return false;
        }
    }

    /**
     * Returns the path of the asset copy, first copying ml.lua out of the app's assets when that
     * copy is missing or empty.
     */
    public static String getLuaPath(Context context) {
        // lua path
        File targetFile = AppUtils.getAssetFile(context);
        String target;
        if(targetFile == null || !targetFile.exists() || targetFile.length() == 0) {
            target = copyAssetToFiles(context);
        } else {
            target = targetFile.getAbsolutePath();
        }
        return new File(target).getAbsolutePath();
    }

    /**
     * return asset version of lua file.
     * @param context
     * @return 0 on error
     */
    public static int getAssetVersion(Context context) {
        // Stays 0 for a null context or when the asset cannot be opened.
        int assetVersion = 0;
        try {
            if(context != null) {
                InputStream input = context.getAssets().open("ml.lua");
                String assetVersionS = parseVersion(input);
                assetVersion = parseVersionNumber(assetVersionS);
            }
        } catch (IOException e) {
            AppUtils.logError(TAG, "Error obtaining asset version");
        }
        return assetVersion;
    }

    /**
     * copies the ml.lua asset to the asset file location.
     *
     * @param context
     * @return path of the copied file, or "" on failure
     */
    private static String copyAssetToFiles(Context context) {
        // Stays "" when AppUtils gives no target file or the copy throws.
        String targetPath = "";
        try {
            File targetFile = AppUtils.getAssetFile(context);
            if(targetFile != null) {
                // The target is overwritten on every call; the output is closed in finally even
                // when opening the asset fails.
                OutputStream output = new FileOutputStream(targetFile);
                try {
                    InputStream input = context.getAssets().open("ml.lua");
                    AppUtils.copyStream(input, output);
                    AppUtils.logDebug(TAG, "Copied ml.lua from assets to: " + targetFile.getAbsolutePath());

                    targetPath = targetFile.getAbsolutePath();
                } finally {
                    output.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return targetPath;
    }

    private static String downloadVersion(final Context context, final int version) {
        // Debug builds use a fixed local CDN host, others ask ServerSelector. Example: version 7
        // yields <server>/cdn/assets/lua/ml7.lua.
        String server = AppConfig.debugMode ? "http://cdn.example:4000" : ServerSelector.getCdnServer(context);
        String onlineLuaPath = server +
                "/cdn/assets/lua/ml[VERSION].lua".replace("[VERSION]", Integer.toString(version));

        // The download lands in a sibling of the live script with "_online" appended, so the live
        // file is untouched until replaceLua has validated it.
        String localFile = MlLuaManager.getLuaFilePath(context) + "_online";

        if(HttpUtils.isDownloaded(onlineLuaPath, localFile)) {
            return localFile;
        }
        // "" tells ensureVersion that the download failed.
        return "";
    }

    private static void copyFileTo(Context context, String fromFile, int version, String toFile) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fromFile);
            // The version is recorded only if copyLuaFile finishes; a missing source is logged and
            // nothing is saved.
            copyLuaFile(context, fis, version, toFile);
        } catch (FileNotFoundException e) {
            AppUtils.logError(TAG, "Error copying " + fromFile + " version " + version + " to Files folder");
        }
    }

    private static void copyLuaFile(Context context, InputStream input, int version, String target) {
        try {
            File targetFile = new File(target);
            OutputStream output = new FileOutputStream(targetFile);
            AppUtils.copyStream(input, output);
            AppUtils.logDebug("execLua", "Copied ml.lua " + version + " to: " + targetFile.getAbsolutePath());

            // Saved only after copyStream returns, so a failed copy keeps the old version in
            // preferences.
            saveVersion(context, version);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void saveVersion(Context context, int version) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // apply updates the in-memory preferences at once, so the getCurrentVersion call in
        // replaceLua sees the new value right away.
        prefs.edit().putInt(SHARED_PREFS_CURRENT_IPVM_VERSION, version).apply();
    }

    private static String getLuaFilePath(Context context) {
        File luaFile = AppUtils.getLuaFile(context);
        return luaFile == null ? null : luaFile.getAbsolutePath();
    }

    /**
     * Returns true at once when the installed version already meets the need. Example: needed 5,
     * current 3, asset 4 means the asset is too old, so ml5.lua is downloaded and installed; with
     * needed 4 the asset is used and success is judged by rereading the version.
     */
    public static boolean ensureVersion(final Context context, int version) {
        int currentVersion = MlLuaManager.getCurrentVersion(context);

        AppUtils.logDebug(TAG, "Check lua version: needed " + version + " current " + currentVersion);

        if(version > currentVersion) {
            int assetVersion = MlLuaManager.getAssetVersion(context);
            if(version <= assetVersion) {
                updateToAssetVersion(context);
                return MlLuaManager.getCurrentVersion(context) >= version;
            } else {
                String tmpFile = downloadVersion(context, version);
                AppUtils.logDebug(TAG, "Downloaded version: " + tmpFile);
                if (!tmpFile.equals("")) {
                    if (replaceLua(context, tmpFile, version)) {
                        AppUtils.logDebug(TAG, "ML_LUA replaced with downloaded version " + version);
                        return true;
                    }
                    AppUtils.logError(TAG, "ML_LUA Failed to replace with " + tmpFile + " version " + version);
                }
            }
            // Reached when the download failed or the downloaded script was rejected or not
            // installed.
            return false;
        }
        return true;
    }

    /**
     * When the live script fails validation, the asset is copied over it together with the asset's
     * version. Returns the live path either way, or "" when the asset cannot be read.
     */
    public static String ensureLuaFile(Context context) {
        String currentLuaPath = getLuaFilePath(context);

        if( !isValidLua(currentLuaPath) ) {
            try {
                InputStream assetLua = context.getAssets().open("ml.lua");
                String assetFileVersion = parseVersion(assetLua);
                int assetVersion = parseVersionNumber(assetFileVersion);
                // Opened a second time because parseVersion closed the first stream.
                assetLua = context.getAssets().open("ml.lua");

                MlLuaManager.copyLuaFile(context, assetLua, assetVersion, getLuaFilePath(context));
            } catch (IOException e) {
                AppUtils.logErrorWithThrowable(TAG, "IOException reading version" ,e);
                return "";
            }
        }
        return currentLuaPath;
    }

    /**
     * Only upgrades: an asset no newer than the installed script changes nothing. The asset is
     * first written to its own copy, which replaceLua then validates and installs.
     */
    public static void updateToAssetVersion(Context context) {
        int currentVersion = getCurrentVersion(context);
        int assetVersion = getAssetVersion(context);
        AppUtils.logDebug(TAG, "Current version " + currentVersion + " Asset version " + assetVersion);

        if(assetVersion > currentVersion) {
            if ( replaceLua(context, copyAssetToFiles(context), assetVersion) ) {
                AppUtils.logDebug(TAG, "Replaced ml.lua with asset version " + assetVersion);
            }
        }
    }

    /**
     * A lua file is valid if it exists, is readable, has more
     * than 0 bytes and passes the lua test
     */
    public static boolean isValidLua(String luaFile) {
        File file = new File(luaFile);
        AppUtils.logDebug(TAG, "validate " + luaFile
                + " exist " + file.exists()
                + " read " + file.canRead()
                + " lenght " + file.length());

        if (file.exists()
                && file.canRead()
                && file.length() > 0) {

            // Only files that exist, are readable and are non-empty reach Ipvm.testLua, whose
            // answer decides validity.
            return Ipvm.testLua(luaFile);

        } else {
            return false;
        }
    }

    /**
     * When new ml.lua effects script is obtained, this methods
     * is in charge of installing it. It simply takes the file and
     * replaces the current one.
     *
     * @param filePath Path where the new ml.lua can be found
     */
    private static void installLua(Context context, String filePath, int version) {
        // Overwrites the live script at getLuaFilePath and records the given version.
        copyFileTo(context, filePath, version, getLuaFilePath(context));
    }

    /**
     * Absolute path of the file from AppUtils.getDebugLuaFile, or null when there is none.
     */
    public static String getFilesDirPath(Context context) {
        File file = AppUtils.getDebugLuaFile(context);
        return file == null ? null : file.getAbsolutePath();
    }

    public static int getSavedVersion(Context context) {
        // -1 marks a null context, apart from 0 for no readable version; the version comes from
        // the debug file's header alone.
        return context == null ? -1 : readVersionFromFile(context, getFilesDirPath(context));
    }

    public static boolean downloadDebugLua(Context context) {
        // Debug mode only: the script is fetched into a "tmp"-suffixed sibling, validated, then
        // copied over the debug file.
        if(!AppConfig.debugMode) return false;
        String onlineLuaPath = "http://cdn.example:4000" + "/cdn/assets/lua/ml_debug.lua";
        String localFile = MlLuaManager.getFilesDirPath(context) + "tmp";

        if(HttpUtils.isDownloaded(onlineLuaPath, localFile)) {
            if(isValidLua(localFile)) {
                int version = readVersionFromFile(context, localFile);
                AppUtils.logDebug(TAG, "Downloaded and validated DEBUG ml.lua version " + version + " url " + onlineLuaPath);

                try {
                    FileSaver.copyFile(new File(localFile), AppUtils.getDebugLuaFile(context));
                    return true;
                } catch (IOException e) {
                    AppUtils.logError(TAG, "Error copying debug ml_debug.lua");
                }
            }
        }
        return false;
    }

    /**
     * Reads the CV build number from the second header line of the asset copy into
     * AppConfig.BUILD_NUMBER. Example: "--VERSION 12\n--VERSION CV 305\n" gives line2 "--VERSION
     * CV 305", whose third space-separated token "305" sets BUILD_NUMBER to 305.
     */
    public static void loadAssetCvVersion(Context context) {
        String assetPath = copyAssetToFiles(context);
        String header = "";
        try {
            InputStream s = new FileInputStream(assetPath);
            header = readHeader(s);
        } catch (FileNotFoundException e) {
            AppUtils.logDebug(TAG, "Assets ml.lua file not found " + assetPath);
            // A null header skips parsing, so BUILD_NUMBER keeps its previous value.
            header = null;
        }
        if (header != null) {
            AppUtils.logDebug(TAG, "assets lua start: " + header);

            if (header.startsWith("--VERSION ")) {
                String line2 = header.split("\\n")[1];
                // Without this prefix the header stays as the full text, parseInt fails and
                // BUILD_NUMBER is left unchanged.
                if (line2.startsWith("--VERSION CV ")) {
                    line2 = line2.split(" ")[2];
                    line2 = line2.trim();
                    header = line2;
                }
            }
            AppUtils.logDebug(TAG, "assets CV version: " + header);

            int cvVersion = 0;
            try {
                cvVersion = Integer.parseInt(header);
                AppConfig.BUILD_NUMBER = cvVersion;
            } catch(NumberFormatException e) {
                AppUtils.logDebug(TAG, "Parse assets CV version failed: " + header);
            }
        }
    }
}

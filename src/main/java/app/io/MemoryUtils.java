/*
 * Clears and measures cache directories recursively, picks a grid size from device RAM and CPU
 * ABI, and logs memory statistics in debug builds. getGridSize combines the os.arch system
 * property with the first supported ABI from getCpuArch. logMemoryStats converts byte counts to
 * megabytes through formatMegabytes and formatMegabytesInt. GRID_SIZES and GRID_SIZE_LABELS are
 * parallel constant tables. No other state is kept.
 */
package app.io;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.io.File;

import app.util.AppLog;

public abstract class MemoryUtils {

    /**
     * Parallel to GRID_SIZE_LABELS: index i holds the same size in both arrays (12 entries each),
     * so edits must keep them in step.
     */
    public static final int[] GRID_SIZES = {
            400, 500, 550, 600, 650, 700, 800, 900, 1000, 1200, 1500, 2000
    };

    public static final String[] GRID_SIZE_LABELS = {
            "400", "500", "550", "600", "650", "700", "800", "900", "1000", "1200", "1500", "2000"
    };
    /**
     * Recursively removes all files from a directory
     *
     * @param path Directory
     */
    public static void clearDirectory(File path) {
        // A null path, an empty directory or an unlistable one (listFiles returning null) returns
        // without logging.
        if (path == null) return;
        File[] files = path.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // The first unreadable or unwritable entry stops the whole loop. Entries listed before
            // it are gone, and it and all later ones are kept. The completion message is still
            // logged.
            if (file == null || !file.canRead() || !file.canWrite()) {
                // If one Cache File not deleted, don't delete others
                // because in use
                AppLog.warn("FileCache", "Cache File not deleted " + file + " maybe in use");
                break;
            }

            // Depth-first: a subdirectory is emptied before its own delete is attempted. A failed
            // delete only logs, and the loop moves on.
            if (file.isDirectory()) {
                clearDirectory(file);
            }

            if (!file.delete()) {
                AppLog.warn("FileCache", "Cache File not deleted " + file.getName());
            }
        }

        AppLog.info("MemUtils", "Cleared cache dir " + path.getAbsolutePath());
    }

    /**
     * Sums file lengths recursively in bytes. A directory that is missing or cannot be listed
     * returns 0 and logs it as invalid, and an OutOfMemoryError also ends with 0. A null dir
     * throws, because exists is called on it.
     */
    public static long dirSize(File dir) {
        long size = 0;
        try {
            if (dir.exists() && dir.listFiles() != null) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        size += files[i].isDirectory() ? dirSize(files[i])
                                : files[i].length();
                    }
                }

                return size;
            }
        } catch (OutOfMemoryError error) {
            AppLog.warn("MemUtils", "Memory Error: " + error);
        }
        AppLog.info("MemUtils", "Dir invalid " + dir.getAbsolutePath());
        return 0;
    }

    @android.annotation.TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static int getGridSize(Context context) {
        int grid_size;
        if (app.util.AppConfig.SDK_VERSION >= 16) {
            int java_memory = AppLog.getTotalRamMb(context);
            String abi = System.getProperty("os.arch");
            String abi2 = getCpuArch();
            if (abi2.equals("armeabi-v7a") || abi.contains("armv7")) {
                if (java_memory > 1500) {
                    grid_size = 2501;
                } else {
                    grid_size = 2001;
                }
            } else {
                if (abi2.equals("arm64-v8a") || abi.contains("aarch64") || abi2.equals("aarch64")) {
                    if (java_memory > 2000) {
                        grid_size = 3001;
                    } else if (java_memory > 1500) {
                        grid_size = 2501;
                    } else {
                        grid_size = 2001;
                    }
                } else {
                    grid_size = 2001;
                }
            }

            AppLog.debug("MemUtils", "Total RAM " + java_memory + "MB grid_size " + grid_size);
        } else {
            grid_size = 2001;
        }
        return grid_size;
    }

    /**
     * Returns the first entry of SUPPORTED_ABIS, which is the device's most preferred ABI.
     */
    public static String getCpuArch() {
        String abi = Build.CPU_ABI;
        String abi2 = Build.SUPPORTED_ABIS[0];
        AppLog.debug("MemUtils", "Flavor arch " + abi2);
        return abi2;
    }

    public static void logMemoryStats(Context context) {
        // Does nothing outside debug builds or without a context.
        if (!app.util.AppConfig.DEBUG) return;
        if (context == null) return;

        int LoadedClassCount = Debug.getLoadedClassCount();
        String GlobalAllocSize = formatMegabytesInt(Debug.getGlobalAllocSize());
        String GlobalFreedSize = formatMegabytesInt(Debug.getGlobalFreedSize());
        String GlobalExternalAllocSize = formatMegabytesInt(Debug.getGlobalExternalAllocSize());
        String GlobalExternalFreedSize = formatMegabytesInt(Debug.getGlobalExternalFreedSize());
        String NativeHeapSize = formatMegabytes(Debug.getNativeHeapSize());
        String NativeHeapFree = formatMegabytes(Debug.getNativeHeapFreeSize());
        String NativeHeapAllocSize = formatMegabytes(Debug.getNativeHeapAllocatedSize());
        String ThreadAllocSize = formatMegabytesInt(Debug.getThreadAllocSize());
        String totalMemory = formatMegabytes(Runtime.getRuntime().totalMemory());
        String maxMemory = formatMegabytes(Runtime.getRuntime().maxMemory());
        String freeMemory = formatMegabytes(Runtime.getRuntime().freeMemory());

        // availMem and threshold are byte counts and are formatted as megabytes. The
        // Debug.MemoryInfo figures below are kilobyte counts and are printed unconverted.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        String app_mi_availMem = formatMegabytes(mi.availMem);
        String app_mi_threshold = formatMegabytes(mi.threshold);
        boolean app_mi_lowMemory = mi.lowMemory;

        Debug.MemoryInfo dbg_mi = new Debug.MemoryInfo();
        Debug.getMemoryInfo(dbg_mi);
        int dbg_mi_dalvikPrivateDirty = dbg_mi.dalvikPrivateDirty;
        int dbg_mi_dalvikPss = dbg_mi.dalvikPss;
        int dbg_mi_dalvikSharedDirty = dbg_mi.dalvikSharedDirty;
        int dbg_mi_nativePrivateDirty = dbg_mi.nativePrivateDirty;
        int dbg_mi_nativePss = dbg_mi.nativePss;
        int dbg_mi_nativeSharedDirty = dbg_mi.nativeSharedDirty;
        int dbg_mi_otherPrivateDirty = dbg_mi.otherPrivateDirty;
        int dbg_mi_otherPss = dbg_mi.otherPss;
        int dbg_mi_otherSharedDirty = dbg_mi.otherSharedDirty;

        StringBuilder builder = new StringBuilder();
        builder.append("--------------    Memory Stats:    --------------")
                .append("\nLoadedClassCount=" + LoadedClassCount)
                .append("\nGlobalAllocSize=" + GlobalAllocSize)
                .append("\nGlobalFreedSize=" + GlobalFreedSize)
                .append("\nGlobalExternalAllocSize=" + GlobalExternalAllocSize)
                .append("\nGlobalExternalFreedSize=" + GlobalExternalFreedSize)
                .append("\nNativeHeapSize=" + NativeHeapSize)
                .append("\nNativeHeapFree=" + NativeHeapFree)
                .append("\nNativeHeapAllocSize=" + NativeHeapAllocSize)
                .append("\nThreadAllocSize=" + ThreadAllocSize)
                .append("\ntotalMemory()=" + totalMemory)
                .append("\nmaxMemory()=" + maxMemory)
                .append("\nfreeMemory()=" + freeMemory)
                .append("\napp.mi.availMem=" + app_mi_availMem)
                .append("\napp.mi.threshold=" + app_mi_threshold)
                .append("\napp.mi.lowMemory=" + app_mi_lowMemory)
                .append("\ndbg.mi.dalvikPrivateDirty=" + dbg_mi_dalvikPrivateDirty)
                .append("\ndbg.mi.dalvikPss=" + dbg_mi_dalvikPss)
                .append("\ndbg.mi.dalvikSharedDirty=" + dbg_mi_dalvikSharedDirty)
                .append("\ndbg.mi.nativePrivateDirty=" + dbg_mi_nativePrivateDirty)
                .append("\ndbg.mi.nativePss=" + dbg_mi_nativePss)
                .append("\ndbg.mi.nativeSharedDirty=" + dbg_mi_nativeSharedDirty)
                .append("\ndbg.mi.otherPrivateDirty=" + dbg_mi_otherPrivateDirty)
                .append("\ndbg.mi.otherPss=" + dbg_mi_otherPss)
                .append("\ndbg.mi.otherSharedDirty=" + dbg_mi_otherSharedDirty);
        AppLog.log("MemUtils", builder.toString(), app.util.AppConfig.DEBUG);
    }

    private static String formatMegabytesInt(int i) {
        float single = 1048576f;
        // Divides by 1048576 (2^20), so 3145728 becomes "3.0MB". String concatenation uses float
        // formatting.
        float myFloat = (float) (i / single);
        return myFloat + "MB";
    }

    public static String formatMegabytes(long j) {
        float single = 1048576f;
        // Same conversion for long byte counts, such as 1572864 becoming "1.5MB". A float keeps
        // about seven significant digits, so very large values are rounded.
        float myFloat = (float) (j / single);
        return myFloat + "MB";
    }
}

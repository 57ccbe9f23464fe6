/*
 * Static forwarders to AppUtils, so the helpers log through one front. Each call passes its
 * arguments through unchanged.
 */
package app.util;

import android.content.Context;

/**
 * Logging front used by the file and memory helpers (app/io); it forwards to AppUtils.
 */
public abstract class AppLog {
    public static void debug(String tag, String message) {
        AppUtils.logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        // info logs at the debug level, the same as debug.
        AppUtils.logDebug(tag, message);
    }

    public static void warn(String tag, String message) {
        AppUtils.logWarning(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        AppUtils.logErrorWithThrowable(tag, message, t);
    }

    public static void log(String tag, String message, boolean enabled) {
        AppUtils.logDebugIf(tag, message, enabled);
    }

    public static void logException(Exception e) {
        AppUtils.logException(e);
    }

    public static void logCrashMessage(String message) {
        AppUtils.reportCrash(message);
    }

    public static int getTotalRamMb(Context context) {
        // The value AppUtils returns is cast to int, which drops any fraction or higher bits.
        return (int) AppUtils.getTotalMemoryMb(context);
    }
}

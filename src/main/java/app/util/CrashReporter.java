/*
 * Thin static wrappers that send an exception or a log message to Firebase Crashlytics through its
 * shared instance.
 */
package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class CrashReporter {
    public static void recordException2(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void log2(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}

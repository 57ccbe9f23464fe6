// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): no crash server
// here, so reports go to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable t) {
        Log.w("Crashlytics", "recordException", t);
    }

    public void log(String message) {
        Log.w("Crashlytics", String.valueOf(message));
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}

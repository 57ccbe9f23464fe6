// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): events go to the
// Android log while collection is on.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    private static FirebaseAnalytics instance;
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) Log.i("FirebaseAnalytics", name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Does nothing here; the real call clears the stored analytics data and the app instance id.
     */
    public void resetAnalyticsData() {
    }
}

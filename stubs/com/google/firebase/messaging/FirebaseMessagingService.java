/*
 * Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging): a plain Android
 * Service that nothing delivers messages or tokens to; the app's subclass overrides the two
 * callbacks.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

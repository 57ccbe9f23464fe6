// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): a plain Service
// with FCM's two callbacks. There is no FCM connection here; a test or tool delivers a message by
// calling onMessageReceived, a new token by calling onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

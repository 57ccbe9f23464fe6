/*
 * An abstract Firebase messaging service whose token callback only passes the new token to the
 * superclass.
 */
package app.messaging;

import com.google.firebase.messaging.FirebaseMessagingService;

public abstract class BaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

}

/*
 * Uses AppMessagingService as is, except that its constructor sets notificationActivity to Main.
 */
package com.zalrotix;

import app.messaging.AppMessagingService;

public class ZalroTixFirebaseMessagingService extends AppMessagingService {

    public ZalroTixFirebaseMessagingService() {
        super();
        notificationActivity = Main.class;
    }

}

/*
 * Keeps every behaviour of BaseMessagingService unchanged, under this package's own class name.
 */
package com.zalrotix;

import app.messaging.BaseMessagingService;

public class ZalroTixFirebaseInstanceIDService extends BaseMessagingService {

}

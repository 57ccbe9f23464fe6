/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android.FacebookError): an error reply
 * of the Graph API. Unchecked, as in the SDK.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}

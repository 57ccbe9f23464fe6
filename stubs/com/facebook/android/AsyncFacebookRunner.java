/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android.AsyncFacebookRunner): there is
 * no Graph API; each request is answered on a background thread with an empty list, as for a user
 * without friends, albums or photos.
 */
package com.facebook.android;

public class AsyncFacebookRunner {
    public AsyncFacebookRunner(Facebook fb) {
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                listener.onComplete("{\"data\":[]}", null);
            }
        }.start();
    }

    public interface RequestListener {
        void onComplete(String response, Object state);
    }
}

package com.zalrotix;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the Graph request listeners; each subclass handles the reply in onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}

package base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The launcher's base: it hands on to the activity set with {@link #setNextActivity}, carrying
 * the launch intent's action, data and extras, after a short pause when the splash is enabled.
 */
public abstract class ResetHelper extends Activity {

    private static final long SPLASH_MILLIS = 1000;

    private Class<? extends Activity> nextActivity;

    public void setNextActivity(Class<? extends Activity> nextActivity) {
        this.nextActivity = nextActivity;
    }

    public boolean isSplashEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSplashEnabled()) {
            new Handler(Looper.getMainLooper()).postDelayed(this::startNext, SPLASH_MILLIS);
        } else {
            startNext();
        }
    }

    private void startNext() {
        if (isFinishing()) {
            return;
        }
        Intent next = new Intent(getIntent());
        next.setClass(this, nextActivity);
        startActivity(next);
        finish();
    }
}

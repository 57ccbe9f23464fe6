/*
 * Controls an undo bar view. show sets the message and undo token, makes the bar visible and
 * schedules hideRunnable after hideDelay ms. hide removes that scheduled call, then fades the bar
 * out or drops it at once and clears the token. Tapping the undo button hides the bar and passes
 * the token to the UndoListener. From SDK 16 a ViewPropertyAnimator fades alpha over the
 * platform's short animation time; below that the bar only toggles visibility. The Handler binds
 * to the constructing thread's looper, so the bar must be built on a looper thread such as the UI
 * thread.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import app.resources.DimenRes;
import app.util.AppConfig;

public class UndoBar {
    private Handler handler = new Handler();
    private View barView;
    private ViewPropertyAnimator animator;
    private TextView messageView;
    private Parcelable undoToken;
    private CharSequence undoMessage;
    private UndoListener listener;

    /**
     * Posted by show and removed by every hide and show, so only the most recent timer can fire.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(false);
        }
    };

    public UndoBar(View barView, View undoButton, View messageView, UndoListener listener) {
        this.barView = barView;
        if (AppConfig.SDK_VERSION>=16) {
            this.animator = barView.animate();
        }

        this.listener = listener;

        this.messageView = (TextView) messageView;

        if (undoButton != null) {
            undoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // hide(false) clears the token only when the fade ends, so undoToken is still
                    // set when onUndo reads it just below.
                    hide(false);
                    if (UndoBar.this.listener != null) {
                        UndoBar.this.listener.onUndo(undoToken);
                    }
                }
            });
        }

        // The bar starts hidden with alpha 0, so the first show fades in from fully transparent.
        hide(true);
        
    }
    
    public void hide(boolean immediate) {
        handler.removeCallbacks(hideRunnable);
        if (AppConfig.SDK_VERSION>=16) {
            if (immediate) {
                barView.setVisibility(View.GONE);
                barView.setAlpha(0);
                undoMessage = null;
                undoToken = null;
            } else {
                // Cancels any running fade-in before fading out. The end listener clears the
                // message and token only once the bar is gone.
                this.animator.cancel();
                this.animator.alpha(0)
                        .setDuration(barView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                barView.setVisibility(View.GONE);
                                undoMessage = null;
                                undoToken = null;
                            }
                        });
            }
        } else {
            barView.setVisibility(View.GONE);
        }
    }

    public void show(boolean immediate, CharSequence message, Parcelable undoToken, int hideDelay) {
        this.undoToken = undoToken;
        this.undoMessage = message;
        this.messageView.setText(message);

        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, hideDelay);

        barView.setVisibility(View.VISIBLE);

        if (AppConfig.SDK_VERSION>=16) {
            // The listener is cleared before cancel(), because cancelling also fires
            // onAnimationEnd. Otherwise a pending fade-out's listener would hide the bar and wipe
            // the token that was just set.
            this.animator.setListener(null);
            this.animator.cancel();
            if (immediate) {
                barView.setAlpha(1);
            } else {
                this.animator.cancel();
                this.animator.alpha(1)
                        .setDuration(barView.getResources().getInteger(android.R.integer.config_shortAnimTime))
                        .setListener(null);
            }
        }
    }

    public void showDefault(boolean immediate, CharSequence message, Parcelable undoToken) {
        // Uses the delay stored in the undobar_hide_delay integer resource.
        show(immediate, message, undoToken, barView.getResources().getInteger(DimenRes.undobar_hide_delay));
    }

    public interface UndoListener {
        void onUndo(Parcelable token);
    }
}

/*
 * Decides when to ask the user for a rating and runs the rating dialog. incrementLaunchCount bumps
 * a counter in the default shared preferences. showIfDue reads that counter, a stored first-launch
 * time and an opt-out flag, and builds the dialog when a threshold is met. The dialog holds five
 * stars whose listener stores the chosen rating in lastRating and relabels the right button.
 * Pressing that button sends a low rating to a feedback email and a high one to the store page;
 * the right and left buttons set the opt-out flag, while the center button only closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;

import app.effects.AppLauncher;

import app.util.AppConfig;
import app.util.AppUtils;

import app.resources.Attrs;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.StringResources;

public class AppRater {
    /**
     * Replaced on each showIfDue call; buildDialog reads the title and openStore reads the
     * package, so calling buildDialog directly uses whatever values were last set.
     */
    private String appTitle = "TEST_TITLE";
    private String appPackage = "TEST_NAME";

    /**
     * Whole-star rating from the last star change, 0 until the user picks one; it decides both the
     * right button's label and what that button does.
     */
    private int lastRating;

    private void setupButtons(final Activity activity, final CustomDialog dialog, final SharedPreferences.Editor editor) {
        Runnable pressPositive = () -> onPositiveClicked(editor, activity, dialog);
        Runnable pressCenter = () -> dismissDialog(dialog);
        Runnable pressLater = () -> onLaterClicked(editor, dialog);

        dialog.setRightAction(pressPositive);

        // setRightAction makes the button visible, so the hiding must come after it; with no stars
        // chosen there is nothing to send.
        if (lastRating == 0)
            dialog.rightButton.setVisibility(View.GONE);

        dialog.setCenterAction(pressCenter);
        dialog.setLeftAction(pressLater);
    }

    private RatingBar buildRatingBar(Activity activity, CustomDialog dialog) {
        View oView;
        LayoutInflater inflater = activity.getLayoutInflater();
        oView = inflater.inflate(LayoutIds.rate_stars, null);

        if(oView!=null) {
            LinearLayout.LayoutParams lp;
            final RatingBar r = (RatingBar) oView.findViewById(ViewIds.app_rate_stars);
            // Five stars stepping by one keep every rating a whole number from 0 to 5, so the int
            // cast in setRating loses nothing.
            r.setProgress(0);
            r.setNumStars(5);
            r.setMax(5);
            r.setStepSize((float) 1.0);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            r.setLayoutParams(lp);
            // The listener needs the dialog to relabel its button, which is why the bar is built
            // only after the dialog exists.
            r.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                onRatingChanged(dialog, activity, ratingBar, rating, fromUser);
            });
            return r;
        }
        return null;

    }

    public static void incrementLaunchCount(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());

        SharedPreferences.Editor editor = prefs.edit();

        // A missing key counts as 0, so the first call stores 1.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        AppUtils.log("apprate", "launch count " + launch_count);
        editor.putLong("launch_count", launch_count);
        editor.apply();
    }

    private void onPositiveClicked(SharedPreferences.Editor editor, Activity activity, CustomDialog dialog) {
        markDontShowAgain(editor);
        // The opt-out flag is already set, so neither route is offered again; a rating of 0 to 3
        // opens the feedback email, 4 or 5 opens the store.
        if (lastRating <= 3) {
            AppUtils.log("AppRater", "Opening critics and suggestions");
            AppLauncher.sendFeedbackEmail(activity, activity.getString(StringResources.app_name),
                    activity.getString(StringResources.feedback),
                    activity.getString(StringResources.send_feedback));
        } else {
            AppUtils.log("AppRater", "Opening market");
            openStore(activity);
        }
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    private void onLaterClicked(SharedPreferences.Editor editor, CustomDialog dialog) {
        markDontShowAgain(editor);
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    private void onRatingChanged(CustomDialog dialog, Activity activity, RatingBar ratingBar, float rating, boolean fromUser) {
        AppUtils.log("AppRater", "Rating " + rating);
        setRating(rating);
        // 0 hides the right button; 2 stars shows it labelled for issues and suggestions, and 4
        // stars labels it for the store.
        if (rating == 0)
            dialog.rightButton.setVisibility(View.GONE);
        else {
            if (rating <= 3) {
                dialog.rightButton.setVisibility(View.VISIBLE);
                dialog.rightButton.setText(activity.getString(StringResources.send_issues_and_suggestions));
            } else {
                dialog.rightButton.setVisibility(View.VISIBLE);
                dialog.rightButton.setText(activity.getString(StringResources.send_stars_to_google_play));
            }
        }
    }

    /**
     * Shows the dialog on exactly the 100th launch or when forced. Otherwise it shows only while
     * the opt-out flag is unset, at least 20 launches are counted and five days have passed since
     * the recorded first launch.
     */
    public void showIfDue(Activity activity, String appTitle, String appPackage) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        this.appTitle = appTitle;
        this.appPackage = appPackage;

        // One editor serves both the first-launch write below and the dialog callbacks, so
        // applying the opt-out there also commits any pending first-launch time.
        SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("launch_count", 0);

        boolean shown = false;
        // shown keeps the due check below from opening a second dialog in the same call.
        if(launch_count == 100 || AppConfig.FORCE_RATING) {
            buildDialog(activity, editor).show();
            shown = true;
        }

        if (prefs.getBoolean("dont_show_again", false)) {
            return;
        }

        long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 means no first launch was recorded yet; the current time is stored and committed by
        // the apply at the end.
        if (date_firstlaunch == 0) {
            date_firstlaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstlaunch);
        }

        // Check if it is due...
        if(!shown && launch_count >= 20) {
            // 432000000 ms is 432000 s, which is five days. With a first launch at time T and 25
            // launches, every call from T plus five days shows the dialog until the user opts out;
            // remind later leaves it due.
            if(System.currentTimeMillis() >= (date_firstlaunch + 432000000L)) {
                buildDialog(activity, editor).show();
            }
        }
        editor.apply();
    }

    /**
     * A null editor is ignored; apply writes in the background.
     */
    protected void markDontShowAgain(SharedPreferences.Editor editor) {
        if (editor!=null) {
            editor.putBoolean("dont_show_again", true);
            editor.apply();
        }
    }

    protected void openStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((AppConfig.MARKET_DETAILS_PREFIX) + appPackage));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


    /**
     * Builds but does not show the dialog: a centred column with the invitation text, then the
     * star bar, and the button actions are attached last.
     */
    public CustomDialog buildDialog(final Activity activity, final SharedPreferences.Editor editor) {
        String title = activity.getString(StringResources.rate_verb) + " " +appTitle+"!";

        LinearLayout sv = new LinearLayout(activity);
        sv.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sv.setLayoutParams(lp);
        sv.setGravity(Gravity.CENTER);


        TextView tw = new TextView(activity);
        tw.setText(activity.getString(StringResources.rate1)+" " +appTitle + " "+ activity.getString(StringResources.rate2));
        tw.setLines(4);
        tw.setEllipsize(TextUtils.TruncateAt.END);
        tw.setMaxWidth(10000);
        tw.setTextColor(MaterialColors.getColor(tw, Attrs.colorOnPrimary, Color.WHITE));
        tw.setPadding(4, 0, 4, 10);
        sv.addView(tw);

        String bottomRightStr;
        // lastRating is 0 on a fresh instance, so the first build uses the feedback label.
        if (lastRating <= 3) {
            bottomRightStr = activity.getString(StringResources.send_issues_and_suggestions);
        } else {
            bottomRightStr = activity.getString(StringResources.send_stars_to_google_play);
        }
        String bottomCenterStr = activity.getString(StringResources.remind_later);
        String bottomLeftStr = activity.getString(StringResources.no_thanks);

        final CustomDialog dialog = new CustomDialog(activity,
                title,
                sv,
                bottomRightStr,
                bottomCenterStr,
                bottomLeftStr,
                LinearLayout.VERTICAL,
                null,
                0);
        // sv is already the dialog's content, so the bar added here appears below the text.
        sv.addView(buildRatingBar(activity, dialog));
        dialog.dismiss();

        setupButtons(activity, dialog, editor);
        return dialog;
    }

    private static void dismissDialog(CustomDialog dialog) {
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    protected void setRating(float rating) {
        lastRating = (int) rating;
    }

}

/*
 * Shows a dialog offering the full version: a title, up to two message lines, an icon, an action
 * that opens either a store URL or a given Intent, and an action that cancels. Analytics events
 * are logged when the dialog opens, when the store action starts, and when the dialog is
 * cancelled. showPurchaseDialog is the public entry point and always passes a null Intent, so only
 * the store URL path is reachable from it.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.color.MaterialColors;

import app.effects.Analytics;
import app.resources.Attrs;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.util.AppUtils;

public abstract class UnlockDialogs {

    private static void showUnlockDialog(final Activity activity, final Intent i, String iconUrl, String title, final String marketUrl, String messageOne, String messageTwo) {
        // Logs the open event tagged with the app name derived from the package name.
        Analytics.logEvent(activity, "market", "unlock_dialog", app.effects.AppUtils.getAppNameLower(activity.getPackageName()));
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView messageOneText = new TextView(activity);
        messageOneText.setTextSize(16);

        messageOneText.setPadding(AppUtils.dpToPx(activity, 4), AppUtils.dpToPx(activity, 5),
                AppUtils.dpToPx(activity, 4), AppUtils.dpToPx(activity, 5));
        messageOneText.setTextColor(MaterialColors.getColor(messageOneText, Attrs.colorOnPrimary, Color.WHITE));

        final TextView messageTwoText = new TextView(activity);
        messageTwoText.setTextSize(16);

        messageTwoText.setPadding(AppUtils.dpToPx(activity, 4), AppUtils.dpToPx(activity, 5),
                AppUtils.dpToPx(activity, 4), AppUtils.dpToPx(activity, 5));
        messageTwoText.setTextColor(MaterialColors.getColor(messageOneText, Attrs.colorOnPrimary, Color.WHITE));

        // A null message hides its text view entirely, so a missing line takes no space.
        if (messageOne != null)
            messageOneText.setText(messageOne);
        else
            messageOneText.setVisibility(View.GONE);


        if (messageTwo != null)
            messageTwoText.setText(messageTwo);
        else
            messageTwoText.setVisibility(View.GONE);

        layout.addView(messageOneText);
        layout.addView(messageTwoText);



        // Without an icon URL, the icon is a drawable resource id converted to a string and chosen
        // by AppUtils.isTargetManufacturer. Otherwise the URL is passed through unchanged.
        String icon = (iconUrl == null || iconUrl.equals("")) ? AppUtils.isTargetManufacturer() ?
                Integer.toString(DrawableIds.amazonandroid) :
                Integer.toString(DrawableIds.playandroid) : iconUrl;
        // A null or empty title falls back to the short "get full version" string.
        String titleUniversal = (title == null || title.equals("")) ? activity.getString(StringResources.get_full_version_short) : title;
        String negativeButton = activity.getString(StringResources.ok);
        String positiveButton = activity.getString(StringResources.cancel);

        final CustomDialog unlock = new CustomDialog(activity, titleUniversal, layout, negativeButton, positiveButton,
                "", 0, icon,  DrawableIds.drawer_menu_unlock);

        Runnable positiveAction = null;

        // Only one of marketUrl and i should be set. When both are set, an error is logged, and
        // when neither is, nothing is assigned; in both cases the right action stays null.
        if (marketUrl != null && i != null) {
            AppUtils.logError("Conflict", "Market and Class, both active");
        } else {
            if (marketUrl != null) {
                positiveAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Analytics.logEvent(activity, "market", "get_full_version", app.effects.AppUtils.getAppNameLower(activity.getPackageName()));
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(marketUrl));
                            activity.startActivity(i);

                            if (unlock != null) {
                                unlock.dismiss();
                            }

                        } catch (Exception e) {
                            AppUtils.logError("market", "Error launching market app full");

                            Toast.makeText(activity, StringResources.error_short, Toast.LENGTH_LONG).show();
                        }
                    }
                };
            }

            // The case where both are set is excluded above, so only one of the two branches ever
            // assigns positiveAction.
            if (i != null) {
                positiveAction = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.startActivity(i);

                            unlock.dismiss();

                        } catch (Exception e) {
                            AppUtils.logError("class", "Error launching class for purching");

                            Toast.makeText(activity, StringResources.error_short, Toast.LENGTH_LONG).show();
                        }
                    }
                };
            }
        }

        Runnable action = positiveAction;

        Runnable action2 = new Runnable() {
            @Override
            public void run() {
                // cancel() is used rather than dismiss() so that the OnCancelListener below logs
                // the cancel event.
                if (unlock != null)
                    unlock.cancel();

            }
        };

        unlock.setRightAction(action);

        unlock.setCenterAction(action2);

        unlock.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                Analytics.logEvent(activity, "market", "cancel_full_version", app.effects.AppUtils.getAppNameLower(activity.getPackageName()));
            }
        });

        // A back press also cancels the dialog and so logs the same event.
        unlock.setCancelable(true);

        unlock.show();

    }

    public static void showPurchaseDialog(Activity a, String iconUrl, String title, String marketUrl, String messageOne, String messageTwo) {
        showUnlockDialog(a, null, iconUrl, title, marketUrl, messageOne, messageTwo);
    }
}

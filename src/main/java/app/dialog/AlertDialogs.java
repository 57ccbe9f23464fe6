/*
 * Builds and shows AndroidX alert dialogs that have a single OK button. showAlert hands
 * construction to buildAlert, which returns null for a null context, and then shows the result. If
 * the window token is invalid, showAlert catches the error and only logs it. showLinkAlert builds
 * its own view: a message followed by a clickable "more info" span that opens a fixed web address
 * through an ACTION_VIEW intent. Both builders request the no-title window feature and give the
 * positive button a null listener, so tapping it only dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvotra.components.community.ApiCreationClasses;
import com.obvotra.components.community.CommunityFragment;

import app.resources.ColorRes;
import app.resources.StringResources;
import app.util.AppConfig;
import app.util.AppUtils;

public abstract class AlertDialogs {

    public static void showAlert(String title, String msg, Context ctx, boolean cancelable) {
        if (ctx != null) {
            Dialog alert = buildAlert(title,msg,ctx,cancelable);
            if (alert!=null) {
                try {
                    // show() throws BadTokenException when the context's window is gone, such as
                    // an activity that has already finished. The catch turns that into a log entry
                    // instead of a crash.
                    alert.show();
                } catch (WindowManager.BadTokenException e) {
                    //use a log Cat to print the error
                    AppUtils.logError("AlertDialog","BadTokenException: "+e);
                }
            }
        }
    }

    public static void showLinkAlert(Activity activity, String title, String msg, boolean cancelable) {
        if (activity == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Unlike buildAlert, this method needs a non-null title. An empty string leaves the dialog
        // without a title.
        if (!title.equals(""))
            builder.setTitle(title);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Applies 20dp of padding on every side, converted to pixels for the current screen
        // density.
        layout.setPadding(AppUtils.dpToPx(activity, 20), AppUtils.dpToPx(activity, 20), AppUtils.dpToPx(activity, 20), AppUtils.dpToPx(activity, 20));
        TextView message = new TextView(activity);
        message.setText(msg);
        message.setTextColor(Color.WHITE);
        message.setTextSize(16);

        TextView link = new TextView(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(activity, 10), 0, 0);

        link.setLayoutParams(params);

        String linkMore = activity.getString(StringResources.more_info);

        int bgMoreColor;

        // The two-argument getColor(id, theme) is only available from API 23, so older versions
        // use the single-argument form.
        if (AppConfig.SDK_VERSION > 22)
            bgMoreColor = activity.getResources().getColor(ColorRes.bg_color, null);
        else
            bgMoreColor = activity.getResources().getColor(ColorRes.bg_color);

        // The whole "more info" string, from index 0 to its length, becomes one clickable span.
        // The url passed to onClick is ignored and a fixed address opens instead.
        Spannable linkSpannable = CommunityFragment.createClickableText(linkMore, 0, linkMore.length(), true, true, new ApiCreationClasses.OnHyperlinkClick() {
            @Override
            public void onClick(String url) {
                Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/28PPRSf"));

                activity.startActivity(i1);
            }
        }, bgMoreColor);

        link.setText(linkSpannable);

        // LinkMovementMethod is what lets the span receive taps. The transparent highlight hides
        // the colour flash on press.
        link.setMovementMethod(LinkMovementMethod.getInstance());
        link.setHighlightColor(Color.TRANSPARENT);

        layout.addView(message);
        layout.addView(link);

        builder.setView(layout);

        builder.setCancelable(cancelable);

        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton(activity.getString(StringResources.ok2), null);

        AppUtils.logDebug("AlertDialog", "Showing alert dialog: " + msg);

        Dialog alert = builder.create();

        // requestWindowFeature runs after create() but before show(), because the feature must be
        // set before the window's content is installed.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alert.show();
    }

    public static Dialog buildAlert(String title, String msg, Context ctx, boolean cancelable) {
        if (ctx == null)
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        // A null or empty title or message is skipped, so the dialog can end up with only the OK
        // button.
        if (title!=null && !title.equals(""))
            builder.setTitle(title);
        if (msg!=null && !msg.equals(""))
            builder.setMessage(msg);

        builder.setCancelable(cancelable);

        builder.setPositiveButton(ctx.getString(StringResources.ok2), null);

        AppUtils.logDebug("AlertDialog", "Showing alert dialog: " + msg);

        Dialog alert = builder.create();

        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return alert;

    }

}

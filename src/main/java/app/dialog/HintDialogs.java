/*
 * Shows a one-time hint dialog with two text lines, remembered per hint key in a private "hinter"
 * preferences file. showHint returns early when the key is already true; otherwise it builds the
 * dialog through buildHintDialog and shows it. One action only dismisses, so the hint appears
 * again next time. The other action calls markHintSeen, which stores true under the hint key and
 * applies it before dismissing. The editor is created once in showHint and shared with that
 * callback.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;

import app.resources.Attrs;
import app.resources.StringResources;
import app.util.AppUtils;

public abstract class HintDialogs {

    public static CustomDialog buildHintDialog(Activity act, final SharedPreferences.Editor preferenceEditor, final String hint,
                                                String title, String messageOne, String messageTwo) {
        // A vertical, centred layout sized to its content that holds both messages.
        LinearLayout layout = new LinearLayout(act);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView messageOneText = new TextView(act);
        messageOneText.setText(messageOne);
        messageOneText.setTextSize(16);

        // Applies 4dp of horizontal and 5dp of vertical padding, converted to pixels.
        messageOneText.setPadding(AppUtils.dpToPx(act, 4), AppUtils.dpToPx(act, 5),
                AppUtils.dpToPx(act, 4), AppUtils.dpToPx(act, 5));
        // The text colour comes from the theme's colorOnPrimary attribute and falls back to white
        // when the attribute is missing.
        messageOneText.setTextColor(MaterialColors.getColor(messageOneText, Attrs.colorOnPrimary, Color.WHITE));

        final TextView messageTwoText = new TextView(act);
        messageTwoText.setText(messageTwo);
        messageTwoText.setTextSize(16);

        messageTwoText.setPadding(AppUtils.dpToPx(act, 4), AppUtils.dpToPx(act, 5),
                AppUtils.dpToPx(act, 4), AppUtils.dpToPx(act, 5));
        messageTwoText.setTextColor(MaterialColors.getColor(messageOneText, Attrs.colorOnPrimary, Color.WHITE));

        layout.addView(messageOneText);
        layout.addView(messageTwoText);

        String positiveButton = act.getString(StringResources.ok);
        String cancelButton = act.getString(StringResources.dont_show_again);

        final CustomDialog hintDialog = new CustomDialog(act, title, layout, positiveButton, cancelButton,
                "", 1, null, 0);

        Runnable action = new Runnable() {
            @Override
            public void run() {
                hintDialog.dismiss();
            }
        };

        Runnable action2 = new Runnable() {
            @Override
            public void run() {
                markHintSeen(preferenceEditor, hint, hintDialog);
            }
        };

        // The action given to setRightAction only closes the dialog. The one given to
        // setCenterAction also records the hint as seen.
        hintDialog.setRightAction(action);

        hintDialog.setCenterAction(action2);

        return hintDialog;
    }

    public static void showHint(Activity act, String hint, String title, String messageOne, String messageTwo) {
        SharedPreferences preferences = act.getApplicationContext().getSharedPreferences("hinter", Context.MODE_PRIVATE);
        // Each hint is keyed by its own string with a default of false, so a new key is always
        // shown once.
        if (preferences.getBoolean(hint, false)) return;

        final SharedPreferences.Editor preferenceEditor = preferences.edit();

        Dialog hintDialog = buildHintDialog(act, preferenceEditor, hint, title, messageOne, messageTwo);

        hintDialog.show();

        preferenceEditor.apply();
    }

    private static void markHintSeen(SharedPreferences.Editor prefEditor, String hint, CustomDialog dialog) {
        // With a null editor the dialog still closes, but the choice is not remembered.
        if (prefEditor != null){
            prefEditor.putBoolean(hint, true);
            prefEditor.apply();
        }
        dialog.dismiss();
    }
}

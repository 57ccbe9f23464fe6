/*
 * Shows a modal text prompt with OK and Cancel buttons and hands the entered text to a callback.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.resources.StringResources;

public abstract class InputDialog {
    public static void showInputDialog(Context context, String title, final StringCallback callback) {
        // Final so the OK listener reads the text when the button is pressed, not when the dialog
        // is built.
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setView(input)
            .setPositiveButton(context.getString(StringResources.ok2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Only OK calls the callback. Cancel has no listener, so cancelling just
                    // closes the dialog and the callback never runs.
                    callback.apply(input.getText().toString());
                }
            })
            .setNegativeButton(context.getString(StringResources.cancel), null)
            .create().show();
    }
}

package app.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;
import app.util.AppConfig;

/**
 * Process-wide log buffer: appendLog adds lines until showLog displays them and clears the buffer.
 */
public abstract class LogDialog {

    /**
     * save the output that will be printed on the dialog
     */
    private static String logText = "";

    /**
     * reset the stored text
     */
    public static void clearLog() {
        logText = "";
    }

    /**
     * Print stored text on a log dialog
     *
     * @param logName Title of the dialog.
     * @param context Context of the calling activity.
     */
    public static void showLog(String logName, final Activity context) {
        // Shows only in verbose mode for a live activity. isDestroyed exists from API 17, so older
        // versions skip that check. When nothing is shown, the text is kept.
        if (AppConfig.verbose && context != null && !context.isFinishing() &&
                (AppConfig.SDK_VERSION < 17 || !context.isDestroyed())) {
            if (AppConfig.verbose) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                // logName must not be null. An empty name leaves the dialog without a title.
                if (!logName.equals("")) {
                    alertDialog.setTitle(logName);
                }

                TextView tv = new TextView(context);
                tv.setText(logText);
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // This clipboard API needs API 11 or later; below that, a long press does
                        // nothing.
                        if (AppConfig.SDK_VERSION >= 11) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            CharSequence text = ((TextView) v).getText();
                            // The label is the first 15 characters at most; an 8-character log
                            // gives an 8-character label.
                            android.content.ClipData clip = ClipData.newPlainText(text.subSequence(0, Math.min(15, text.length())), text);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(v.getContext(), "Text in clipboard", Toast.LENGTH_SHORT).show();
                        }
                        // Returning true consumes the long press.
                        return true;
                    }
                });
                alertDialog.setView(tv);
                alertDialog.setNeutralButton(
                        context.getString(StringResources.ok_normal),
                        null);
                alertDialog.create().show();
                // Cleared only after a dialog is shown, so the next dialog contains only newer
                // lines.
                clearLog();
            }
        }
    }

    /**
     * Append a string to the stored text with a new line at the end.
     *
     * @param text string to append
     */
    public static void appendLog(String text) {
        // Plain concatenation: the buffer grows until showLog runs or clearLog is called.
        logText += text + "\n";
    }
}

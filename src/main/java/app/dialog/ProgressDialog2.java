/*
 * A cancelable progress dialog with no title, inflated from progress_layout. Its text view is
 * filled from a string resource at construction and can be replaced later with setMessage. The
 * layout's cancel button is hidden, so the back press is what cancels.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context, int theme, int stringResource) {
        super(context, theme);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.progress_layout);
        setCancelable(true);

        TextView progressMessage = (TextView) findViewById(ViewIds.text);
        // stringResource is a resource id, so the int overload of setText looks up the string.
        progressMessage.setText(stringResource);

        //Remove the cancel button
        findViewById(ViewIds.cancel_button).setVisibility(View.GONE);
    }

    public void setMessage(String msg) {
        TextView progressMessage = (TextView) findViewById(ViewIds.text);
        progressMessage.setText(msg);
    }
}

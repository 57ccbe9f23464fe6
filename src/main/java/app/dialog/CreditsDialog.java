/*
 * Builds and shows a credits dialog whose text mixes caller-supplied strings with fixed HTML
 * links. The strings are joined with anchor tags, turned into styled text and placed in a TextView
 * whose links open on tap. The view goes into a CustomDialog where only the right button, labelled
 * with ok, gets an action, and that action closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.color.MaterialColors;

import app.util.AppUtils;

import app.resources.Attrs;

public class CreditsDialog {
    /**
     * title heads the dialog; intro, pp, midbody and libAnd are text pieces placed around the
     * links, with pp as the text of the privacy-policy link, and ok labels the only visible
     * button.
     */
    public void showCredits(Activity activity, String title, String intro, String pp, String midbody, String libAnd, String ok) {
        String text;
        TextView tw;
        LinearLayout ll = new LinearLayout(activity);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.VERTICAL);
        tw = new TextView(activity);
        if (activity.getPackageName().startsWith("com.example.app"))
            text = intro + " <a href=http://apps.example/privacy.html>" + pp + "</a> " + midbody + " <a href=http://www.imagemagick.org/script/index.php>Imagemagick</a>, <a href=http://www.gimp.org/>GIMP</a>, <a href=http://gmic.sourceforge.net/>G'MIC</a>. " + libAnd + " <a href=https://www.ffmpeg.org/>ffmpeg</a>, <a href=http://opencv.org/>OpenCV</a>, <a href=http://gimpressionist.example/>GIMPressionist</a>, <a href=http://github.com/bumptech/glide>Glide</a>, <a href=http://android.googlesource.com/platform/frameworks/volley>Volley</a>, <a href=http://square.github.io/okhttp/>Okhttp</a>, <a href=http://github.com/square/leakcanary>Leakcanary</a>.";
        else
            text = intro + " <a href=http://apps.example/privacy.html>" + pp + "</a> " + midbody + " <a href=http://www.imagemagick.org/script/index.php>Imagemagick</a>, <a href=http://www.gimp.org/>GIMP</a>, <a href=http://gmic.sourceforge.net/>G'MIC</a>. " + libAnd + " <a href=https://www.ffmpeg.org/>ffmpeg</a>, <a href=http://opencv.org/>OpenCV</a>, <a href=http://gimpressionist.example/>GIMPressionist</a>, <a href=http://github.com/bumptech/glide>Glide</a>, <a href=http://android.googlesource.com/platform/frameworks/volley>Volley</a>, <a href=http://square.github.io/okhttp/>Okhttp</a>, <a href=http://github.com/square/leakcanary>Leakcanary</a>.";
        // Html.fromHtml turns the anchors into URL spans; without the LinkMovementMethod set below
        // they would show but not respond to taps.
        tw.setText(Html.fromHtml(text));
        tw.setTextSize(16);
        tw.setPadding(AppUtils.dpToPx(activity, 4), AppUtils.dpToPx(activity, 5), AppUtils.dpToPx(activity, 4), AppUtils.dpToPx(activity, 5));
        tw.setMovementMethod(LinkMovementMethod.getInstance());
        // Both colours come from theme attributes, falling back to white when the attribute is
        // missing.
        tw.setTextColor(MaterialColors.getColor(tw, Attrs.colorOnPrimary, Color.WHITE));
        tw.setLinkTextColor(MaterialColors.getColor(tw, Attrs.colorPrimaryContainer, Color.WHITE));
        ll.addView(tw);

        // The center and left buttons get empty labels and no actions, so CustomDialog keeps them
        // hidden.
        CustomDialog dialog = new CustomDialog(activity,
                title,
                ll,
                ok,
                "",
                "",
                LinearLayout.VERTICAL,
                null,
                0);

        dialog.setRightAction(() -> dismissDialog(dialog));

        dialog.show();
    }

    private static void dismissDialog(CustomDialog dialog) {
        dialog.dismiss();
    }



}
